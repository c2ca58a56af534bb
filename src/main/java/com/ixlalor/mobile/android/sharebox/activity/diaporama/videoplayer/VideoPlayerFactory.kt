/*
 * Contract that the local and remote factories implement: return a player that already has the
 * listener and is set up to play the item.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama.videoplayer

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.ixlalor.mobile.android.sharebox.model.bean.Item

interface VideoPlayerFactory {
    fun getPlayerReady(
        context: Context,
        item : Item,
        playbackStateListener: Player.Listener
    ): ExoPlayer
}
