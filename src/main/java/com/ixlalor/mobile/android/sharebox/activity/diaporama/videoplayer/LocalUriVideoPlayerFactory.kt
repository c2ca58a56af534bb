/*
 * Builds a default ExoPlayer that plays an item from its file in the private cache, reusing the
 * base factory's preparation steps.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama.videoplayer

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.ixlalor.mobile.android.sharebox.model.bean.Item
import com.ixlalor.mobile.android.sharebox.service.PathService

class LocalUriVideoPlayerFactory(private val pathService: PathService) : VideoPlayerFactoryImpl() {

    override fun getPlayerReady(
        context: Context,
        item: Item,
        playbackStateListener: Player.Listener
    ): ExoPlayer {
        val mediaPlayer = ExoPlayer.Builder(context).build()
        preparePlayer(mediaPlayer, playbackStateListener, item)
        return mediaPlayer
    }

    /**
     * This factory does not check that the file exists; the producer checks that before choosing
     * it.
     */
    override fun getVideoStreamUri(item: Item): Uri = Uri.fromFile(pathService.getPrivateCacheItemStreamFile(item))
}
