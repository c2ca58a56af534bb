/*
 * Shares player setup across the concrete factories: each supplies only an item's URI, while this
 * class sets autoplay, adds the listener, prepares the player and loads that URI.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama.videoplayer

import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.ixlalor.mobile.android.sharebox.model.bean.Item

abstract class VideoPlayerFactoryImpl : VideoPlayerFactory {
    abstract fun getVideoStreamUri(item: Item): Uri

    protected fun preparePlayer(
        exoPlayer: ExoPlayer,
        playbackStateListener: Player.Listener,
        item: Item
    ) {
        exoPlayer.playWhenReady = true
        // The listener is added before prepare so it sees the state changes that preparation
        // causes.
        exoPlayer.addListener(playbackStateListener)
        exoPlayer.prepare()
        exoPlayer.setPlayerMediaItem(item)
    }


    private fun ExoPlayer.setPlayerMediaItem(item: Item) {
        setMediaItem(MediaItem.fromUri(getVideoStreamUri(item)))
        prepare()
        play()
    }
}
