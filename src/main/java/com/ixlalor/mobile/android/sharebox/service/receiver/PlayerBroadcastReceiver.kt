/*
 * Turns audio-becoming-noisy and media-button broadcasts into action strings for
 * PlayerAudioService, which is started as a foreground service with that action set on the intent.
 * Headset-hook presses go through a 300 ms double-tap window. The state for that window lives in
 * the companion object, so separate receiver instances share it along with the main-looper
 * handler.
 */
package com.ixlalor.mobile.android.sharebox.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import com.ixlalor.mobile.android.sharebox.service.android.PlayerAudioService
import com.ixlalor.mobile.android.sharebox.utils.safelyStartForegroundService

class PlayerBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val playerIntent = Intent(context, PlayerAudioService::class.java)
        when (intent.action) {
            // Audio about to move to the speaker, for example when a headset is unplugged, pauses
            // playback.
            AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                startForegroundServiceIgnoringExceptions(
                    context,
                    playerIntent,
                    "PlayerAudioService.PAUSE"
                )
            }

            Intent.ACTION_MEDIA_BUTTON -> {
                // A media-button intent without a key event is dropped without aborting the
                // broadcast.
                val keyEvent =
                    intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) ?: return
                // Only key presses are handled, other key actions are consumed
                if (keyEvent.action != KeyEvent.ACTION_DOWN) {
                    // Key-up and other non-press actions are aborted here, so other receivers of
                    // an ordered broadcast do not act on the release.
                    this.abortBroadcast()
                    return
                }
                with(keyEvent) {
                    // Maps the key code to an action string, where null means nothing is started
                    // now.
                    when (keyCode) {
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS -> "PlayerAudioService.PREVIOUS"
                        KeyEvent.KEYCODE_MEDIA_NEXT -> "PlayerAudioService.NEXT"
                        KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PAUSE -> "PlayerAudioService.PLAY_PAUSE"
                        KeyEvent.KEYCODE_MEDIA_STOP -> "PlayerAudioService.STOP"
                        KeyEvent.KEYCODE_HEADSETHOOK -> {
                            // A second tap within the delay skips to the next track
                            if (pendingDoubleTap) {
                                pendingDoubleTapCallback?.let {
                                    handler.removeCallbacks(
                                        it
                                    )
                                }
                                pendingDoubleTap = false
                                "PlayerAudioService.NEXT"
                            } else {
                                // The first tap arms the window and posts a runnable that sends
                                // PLAY_PAUSE after 300 ms. Taps at 0 ms and 200 ms remove that
                                // runnable and send NEXT, while a single tap sends PLAY_PAUSE at
                                // 300 ms.
                                pendingDoubleTap = true
                                pendingDoubleTapCallback = Runnable {
                                    pendingDoubleTap = false
                                    startForegroundServiceIgnoringExceptions(
                                        context,
                                        playerIntent,
                                        "PlayerAudioService.PLAY_PAUSE"
                                    )
                                }
                                handler.postDelayed(pendingDoubleTapCallback!!, 300)
                                null
                            }
                        }

                        else -> {
                            // Unhandled key codes return without aborting and leave the event to
                            // other receivers.
                            return
                        }
                    }
                }.let { action ->
                    action?.run {
                        startForegroundServiceIgnoringExceptions(
                            context,
                            playerIntent,
                            action
                        )
                    }
                }
                this.abortBroadcast()
            }
        }
    }

    private fun startForegroundServiceIgnoringExceptions(
        context: Context,
        intent: Intent,
        action: String
    ) {
        // Overwrites the action on the reused intent, so each start carries only the action set
        // last.
        intent.action = action
        try {
            // A RuntimeException from starting the service is logged and swallowed.
            context.safelyStartForegroundService(intent)
        } catch (e: RuntimeException) {
            ShareBoxLogger.d(this, "PlayerBroadcastReceiver.onReceive exception=$e")
        }
    }

    companion object {
        /**
         * Stays true only during the 300 ms window after a first headset tap.
         */
        private var pendingDoubleTap = false
        private var pendingDoubleTapCallback: Runnable? = null
        private val handler = Handler(Looper.getMainLooper())
    }
}
