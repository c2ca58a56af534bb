/*
 * Plays one video item, passed in through the intent extras, either on the device with ExoPlayer
 * or on a Google Cast receiver. onCreate wires the services and reads the item. The player's
 * lifetime then depends on the platform version: it runs from onStart to onStop on API N and up,
 * and from onResume to onPause below that. The cast listener moves playback between the two modes.
 * When a cast becomes ready, it releases the local player and hands the current position to the
 * cast. When the cast stops, it rebuilds the local player. The shared fields item, player and
 * isUserSeekingPlayback tie these paths together, and key and touch dispatch are redirected while
 * a cast is ready.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama

import android.app.PendingIntent
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.text.TextUtils
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView.ScaleType
import android.widget.SeekBar
import androidx.appcompat.app.ActionBar
import androidx.core.view.MenuItemCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.mediarouter.app.MediaRouteActionProvider
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.activity.diaporama.videoplayer.LocalUriVideoPlayerFactory
import com.ixlalor.mobile.android.sharebox.activity.diaporama.videoplayer.RemoteUriVideoPlayerFactory
import com.ixlalor.mobile.android.sharebox.activity.diaporama.videoplayer.VideoPlayerFactoryProducer
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockActivity
import com.ixlalor.mobile.android.sharebox.cast.GoogleCastManager
import com.ixlalor.mobile.android.sharebox.databinding.ActivityVideostreamBinding
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import com.ixlalor.mobile.android.sharebox.model.bean.Item
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader
import com.ixlalor.mobile.android.sharebox.service.Configuration
import com.ixlalor.mobile.android.sharebox.service.PathService
import com.ixlalor.mobile.android.sharebox.ui.utils.getPendingIntentActivity
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester

class VideoStreamActivity : BaseSherlockActivity() {

    private lateinit var binding: ActivityVideostreamBinding

    /**
     * Read once in onCreate from EXTRA_ITEM. It stays null if the extra is missing, in which case
     * initializePlayer shows the error image and onGoogleCastReady returns early.
     */
    private var item: Item? = null
    /**
     * Non-null only between a successful initializePlayer and the next releasePlayer. It stays
     * null while a cast is ready, because initializePlayer returns before building a player in
     * that case.
     */
    private var player: ExoPlayer? = null

    private lateinit var configuration: Configuration
    private lateinit var pathService: PathService
    private lateinit var advHttpRequester: AdvHttpRequester
    private lateinit var advImageLoader: AdvImageLoader
    private lateinit var googleCastManager: GoogleCastManager

    /**
     * True while the user drags the remote seek bar. During that time, cast progress callbacks are
     * ignored so they don't move the thumb under the finger. It is cleared once the seek request
     * has been sent.
     */
    private var isUserSeekingPlayback = false

    private lateinit var gestureDetector: GestureDetector

    /**
     * Handed to the player factory and detached again in releasePlayer. Once the player reports
     * STATE_READY, the spinner and error image are hidden and the interface is hidden for
     * full-screen viewing.
     */
    private val playbackStateListener = object : Player.Listener {

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                showLoadingView(false)
                showLoadVideoError(false)

                hideInterface()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            showLoadVideoError()
        }
    }

    /**
     * Registered in onStart and removed in onStop on every API level, so cast callbacks only
     * arrive while the activity is started.
     */
    private val googleCastListener = object : GoogleCastManager.GoogleCastListener {
        override fun onGoogleCastConnectionLost() {
            enableCastControl(false)
            modifyConnectionLostStatus(true)
        }

        override fun onGoogleCastConnectionRecovered() {
            enableCastControl(true)
            modifyConnectionLostStatus(false)
        }

        override fun onGoogleCastReady() {
            ShareBoxLogger.d(this, "Google Cast ready for video")

            // Do nothing if no video is loaded
            val videoUrl = item?.stream
            if (TextUtils.isEmpty(videoUrl)) return

            // The position must be read before releasePlayer, which nulls the player; reading it
            // afterwards would always give 0. If no local player exists, the cast starts at 0.
            val currentPlaybackPosition = player?.currentPosition ?: 0L

            releasePlayer()
            showInterface()
            showLoadingView(false)
            showCastView()
            setupCastListeners()

            // Launch the playback only if the content is not already playing on the cast
            if (!showCastStatusIfAlreadyPlayingContent()) {
                castVideo(currentPlaybackPosition)
            }
        }

        // Hides the remote controls and rebuilds local playback. initializePlayer makes the video
        // view visible again.
        override fun onGoogleCastStopped() {
            showCastView(false)
            initializePlayer()
        }

        override fun onGoogleCastVideoPlaybackHasChanged(status: GoogleCastManager.PlaybackStatus) {
            showCastPlaybackStatus(status)
        }

        override fun onGoogleCastVideoPlaybackProgressHasChanged(
            position: Long,
            duration: Long
        ) {
            ShareBoxLogger.d(this, "Video player progress changes $position/$duration")
            // Skipping the update while the user drags keeps the user's chosen thumb position
            // until onStopTrackingTouch sends the seek.
            if (isUserSeekingPlayback) {
                return
            }
            updateCastProgress(position, duration)
        }
    }

    private fun bindServices() {
        configuration = getShareBoxApplication().configuration
        pathService = getShareBoxApplication().pathService
        advHttpRequester = getShareBoxApplication().advHttpRequester
        advImageLoader = getShareBoxApplication().advImageLoader
        googleCastManager = getShareBoxApplication().googleCastManager
    }

    /**
     * Passes the item, the start position and a pending intent built from this activity's own
     * intent (request code 0, FLAG_UPDATE_CURRENT) to the cast manager.
     */
    private fun castVideo(currentPlaybackPosition: Long) {
        val pendingIntent = getShareBoxApplication().getPendingIntentActivity(
            0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        googleCastManager.castVideo(item, pendingIntent, currentPlaybackPosition)
    }

    /**
     * Disabled while the cast connection is lost and re-enabled when it recovers.
     */
    private fun enableCastControl(isEnabled: Boolean) {
        binding.btnPlayPause.isEnabled = isEnabled
        binding.progressRemotePlayback.isEnabled = isEnabled
    }

    private fun getItemFromExtras() {
        val extras = intent.extras
        item = extras?.getParcelable(EXTRA_ITEM)
    }

    /**
     * The stream check runs before the cast check, so an item without a stream shows the error
     * image even while a cast is ready. When a cast is ready, the method returns with the spinner
     * still visible and no local player; onGoogleCastReady hides that spinner.
     */
    private fun initializePlayer() {
        binding.videoView.visibility = View.VISIBLE

        if (item?.stream == null) {
            showLoadVideoError()
            return
        }

        showLoadingView(true)
        showLoadVideoError(false)

        if (googleCastManager.isReadyToCast) {
            return
        }

        val localUriVideoPlayerFactory = LocalUriVideoPlayerFactory(pathService)
        val remoteUriVideoPlayerFactory = RemoteUriVideoPlayerFactory(
            advHttpRequester,
            configuration
        )
        val videoPlayerFactory = VideoPlayerFactoryProducer(
            pathService,
            localUriVideoPlayerFactory,
            remoteUriVideoPlayerFactory
        )

        // The early return above guarantees item is non-null here. The producer picks either the
        // local or the remote URI factory for this item, and that factory returns a player with
        // the listener attached.
        val builder = videoPlayerFactory.getFactory(item!!)
        val player = builder.getPlayerReady(this, item!!, playbackStateListener)

        binding.videoView.player = player
        this.player = player
    }

    private fun listenToCastProgressUpdate() {
        binding.progressRemotePlayback.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Nothing to do
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isUserSeekingPlayback = true
            }

            // Converts the 0–100 seek bar value into a position in the casted video. The
            // multiplication happens before the division so precision is not lost. For example,
            // progress 25 with a duration of 200000 gives 25 * 200000 / 100 = 50000. The current
            // time label is set right away rather than waiting for the next progress callback.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val progess = seekBar.progress
                val requestedPlaybackPosition = progess * googleCastManager.getCastedVideoDuration() / 100
                googleCastManager.seekVideoPlayback(requestedPlaybackPosition)
                binding.textViewProgressCurrent.text =
                    FormatUtils.formatDuration(requestedPlaybackPosition)
                isUserSeekingPlayback = false
            }
        })
    }

    private fun modifyConnectionLostStatus(isLostConnection: Boolean) {
        val remoteStatusStringId: Int = if (isLostConnection) {
            R.string.CHROMECAST_CONNECTION_LOST
        } else {
            R.string.NOW_PLAYING_ON_CHROMECAST
        }
        binding.textViewRemoteStatus.setText(remoteStatusStringId)
    }

    /**
     * Removes the listener before releasing the player. Because player is then nulled, a second
     * call only hides the view again.
     */
    private fun releasePlayer() {
        binding.videoView.visibility = View.GONE

        player?.removeListener(playbackStateListener)
        player?.release()
        player = null
    }

    private fun setGestureListener() {
        gestureDetector =
            GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
                // While a cast is ready, a tap only ever shows the interface and never hides it.
                // Otherwise each tap toggles the interface based on whether the action bar is
                // currently showing.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    if (googleCastManager.isReadyToCast) {
                        // Always show interface when casting
                        val actionBar: ActionBar? = supportActionBar
                        if (actionBar != null && !actionBar.isShowing) {
                            showInterface()
                        }
                    } else if (supportActionBar != null && supportActionBar!!.isShowing) {
                        hideInterface()
                    } else {
                        showInterface()
                    }
                    return true
                }
            })
    }

    private fun setupActionBar() {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun setupCastListeners() {
        binding.btnPlayPause.setOnClickListener { googleCastManager.playPauseVideoPlayback() }
        listenToCastProgressUpdate()
    }

    /**
     * Adds a cast route button that is always shown in the action bar. Its route selector comes
     * from the cast manager, so only routes that manager accepts are offered.
     */
    private fun setupMenuWithCast(menu: Menu) {
        val mediaRouteActionProvider = MediaRouteActionProvider(this)
        val googleCast =
            menu.add(Menu.NONE, R.id.media_route_menu_item, Menu.NONE, "Google Cast")
        googleCast.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        MenuItemCompat.setActionProvider(googleCast, mediaRouteActionProvider)
        mediaRouteActionProvider.routeSelector =
            googleCastManager.mediaRouteSelector
    }

    private fun showCastPlaybackStatus(status: GoogleCastManager.PlaybackStatus) {
        val statusIcon: Int = if (status == GoogleCastManager.PlaybackStatus.PLAYING) {
            R.drawable.ic_pause_large_circle
        } else {
            R.drawable.ic_play_large_circle
        }
        binding.btnPlayPause.setImageResource(statusIcon)
    }

    /**
     * Returns true, and updates the play/pause icon, only when the cast manager is casting,
     * reports a non-empty URL, and that URL ends with the item's stream. Because this is a suffix
     * match, a casted URL with extra text before the stream value still counts as the same video.
     * The caller then skips casting again.
     */
    private fun showCastStatusIfAlreadyPlayingContent(): Boolean {
        val playingVideoUrl = googleCastManager.getCastedVideoUrl()
        val isAlreadyCasting = googleCastManager.isCastingVideo
        val hasVideoUrl = !TextUtils.isEmpty(playingVideoUrl)
        val isSameVideoUrl = item?.stream != null && playingVideoUrl?.endsWith(item?.stream!!) == true

        if (isAlreadyCasting && hasVideoUrl && isSameVideoUrl) {
            val playbackStatus = googleCastManager.getVideoPlaybackStatus()
            showCastPlaybackStatus(playbackStatus)
            return true
        }
        return false
    }

    /**
     * Resets the progress display to 0 of 0 before any cast callback arrives. The preview image is
     * loaded only when the item has a non-empty preview.
     */
    private fun showCastView() {
        showCastView(true)
        updateCastProgress(0, 0)
        binding.textViewRemoteTitle.text = item?.name
        if (!TextUtils.isEmpty(item?.preview)) {
            val previewUrl = item?.preview
            advImageLoader.displayImage(previewUrl, item, binding.imageViewPreview,
                0, null, false, true,
                ScaleType.CENTER_INSIDE, ScaleType.CENTER_CROP)
        }
    }

    private fun showLoadVideoError() {
        showLoadVideoError(true)
        showLoadingView(false)
    }

    private fun showLoadingView(isLoading: Boolean) {
        binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Lets the content draw behind the system bars and then shows or hides them. With the
     * transient behavior, a swipe can briefly reveal hidden bars without changing the state set
     * here.
     */
    private fun toggleSystemUiVisibility(isVisible: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val contentView = findViewById<View>(android.R.id.content)
        val insetsController = WindowInsetsControllerCompat(window, contentView)
        val statusBars = WindowInsetsCompat.Type.systemBars()

        if (isVisible) {
            insetsController.show(statusBars)
        } else {
            insetsController.hide(statusBars)
        }
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun updateCastProgress(position: Long, duration: Long) {
        binding.progressRemotePlayback.max = 100

        // Guarding against a zero duration avoids dividing by zero before the duration is known.
        // For example, position 30000 with duration 120000 gives 100 * 30000 / 120000 = 25.
        val progessPrecent = if (duration == 0L) 0 else (100 * position / duration).toInt()
        binding.progressRemotePlayback.progress = progessPrecent

        binding.textViewProgressCurrent.text = FormatUtils.formatDuration(position)
        binding.textViewProgressTotal.text = FormatUtils.formatDuration(duration)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Without a ready cast, keys follow the normal path.
        if (!googleCastManager.isReadyToCast) {
            return super.dispatchKeyEvent(event)
        }

        var handled = false
        val action = event.action
        when (event.keyCode) {
            // Both the down and up events are reported as handled so the device volume doesn't
            // change, but the cast volume changes only on ACTION_DOWN, once per press.
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (action == KeyEvent.ACTION_DOWN) {
                    googleCastManager.increaseVideoVolume()
                }
                handled = true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (action == KeyEvent.ACTION_DOWN) {
                    googleCastManager.decreaseVideoVolume()
                }
                handled = true
            }
            else -> handled = super.dispatchKeyEvent(event)
        }

        return handled
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Every touch is fed to the gesture detector first. Its result is ignored so that views
        // and the player controls still receive the event.
        gestureDetector.onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    fun hideInterface() {
        toggleSystemUiVisibility(false)
        val supportActionBar: ActionBar? = supportActionBar
        supportActionBar?.hide()
        // The local controller is left alone while casting, since the remote controls replace it.
        if (!googleCastManager.isCastingVideo) {
            binding.videoView.hideController()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideostreamBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Services must be bound before anything reads the lateinit fields, such as the gesture
        // listener, the menu setup or the onStart cast registration. Otherwise those reads would
        // throw.
        bindServices()
        getItemFromExtras()
        setGestureListener()
        setupActionBar()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        setupMenuWithCast(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()

        getShareBoxApplication().notifyActivityPause()

        // Below API N, the player lives only while the activity is resumed. onResume creates it
        // and this releases it.
        if (SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    override fun onResume() {
        super.onResume()

        getShareBoxApplication().notifyActivityResume(this)

        // System bars are hidden on every resume, so coming back to the screen returns to full
        // screen.
        toggleSystemUiVisibility(false)

        if (SDK_INT < Build.VERSION_CODES.N) {
            initializePlayer()
        }
    }

    override fun onStart() {
        super.onStart()

        googleCastManager.enableCast(googleCastListener)

        // On API N and up, the player lives from onStart to onStop, so it stays alive while the
        // activity is visible but paused. The cast listener is registered first, so
        // initializePlayer sees the current cast state.
        if (SDK_INT >= Build.VERSION_CODES.N) {
            initializePlayer()
        }
    }

    override fun onStop() {
        super.onStop()

        googleCastManager.disableCast(googleCastListener)

        if (SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    /**
     * Mirrors hideInterface: the bars and action bar are always shown, but the local controller
     * only when nothing is being casted.
     */
    fun showInterface() {
        toggleSystemUiVisibility(true)
        val supportActionBar: ActionBar? = supportActionBar
        supportActionBar?.show()
        if (!googleCastManager.isCastingVideo) {
            binding.videoView.showController()
        }
    }

    private fun showLoadVideoError(shouldShow: Boolean) {
        binding.imageViewError.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun showCastView(shouldShow: Boolean) {
        binding.layoutRemotePlayback.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Key for the Parcelable Item that the launching intent must carry; getItemFromExtras
         * reads it.
         */
        const val EXTRA_ITEM = "EXTRA_ITEM"
    }
}
