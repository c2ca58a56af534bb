/*
 * Builds an ExoPlayer that streams an item over HTTPS from the configured server. Its media source
 * factory uses the header-adding data source factory, so every request carries the HTTP
 * requester's headers. The base class then attaches the listener and the URI built here.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama.videoplayer

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.ixlalor.mobile.android.sharebox.activity.diaporama.AuthExoPlayerDataSourceFactory
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester
import com.ixlalor.mobile.android.sharebox.model.bean.Item
import com.ixlalor.mobile.android.sharebox.service.Configuration

class RemoteUriVideoPlayerFactory(
    private val advHttpRequester: AdvHttpRequester,
    private val configuration: Configuration
) : VideoPlayerFactoryImpl() {

    private fun getPlayerMediaSourceFactory(context: Context): DefaultMediaSourceFactory {
        // Headers are computed once per player, so all its requests reuse the headers current at
        // build time.
        val headers: Map<String, String> = advHttpRequester.computeHeaders()
        val dataSourceFactory = AuthExoPlayerDataSourceFactory(headers)
        return DefaultMediaSourceFactory(context).apply {
            setDataSourceFactory(dataSourceFactory)
        }
    }

    override fun getPlayerReady(
        context: Context,
        item: Item,
        playbackStateListener: Player.Listener
    ): ExoPlayer {
        val playerMediaSourceFactory = getPlayerMediaSourceFactory(context)
        val mediaPlayer = ExoPlayer.Builder(context).setMediaSourceFactory(
            playerMediaSourceFactory
        ).build()
        preparePlayer(mediaPlayer, playbackStateListener, item)
        return mediaPlayer
    }

    override fun getVideoStreamUri(item: Item): Uri {
        // The parts are joined with no separators added, so any slashes must come from restSubdir
        // and stream.
        return Uri.parse("https://${configuration.domainName}:443${configuration.restSubdir}${item.stream}")
    }
}
