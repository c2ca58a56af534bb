/*
 * Plays a queue of audio items through a single MediaPlayer as a foreground service, driven by
 * intent actions that reach onStartCommand from callers and from the notification's buttons.
 * ACTION_PLAY installs an AudioDataSource, and play() then sets a data source and calls
 * prepareAsync. onPrepared requests audio focus and starts playback. The preparing and isPaused
 * flags, together with whether mediaPlayer is null, decide what play() and playPause() do and how
 * the notification looks. Metadata for each item is fetched once and cached by item id, and each
 * fetch redraws the notification.
 */
package com.ixlalor.mobile.android.sharebox.service.android

import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.activity.file.FilePropertiesActivity
import com.ixlalor.mobile.android.sharebox.http.RestURLResolver
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import com.ixlalor.mobile.android.sharebox.model.bean.Item
import com.ixlalor.mobile.android.sharebox.model.bean.ItemPropertiesCategory
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener
import com.ixlalor.mobile.android.sharebox.operation.core.Operation
import com.ixlalor.mobile.android.sharebox.service.receiver.PlayerBroadcastReceiver
import com.ixlalor.mobile.android.sharebox.ui.audio.AudioDataSource
import com.ixlalor.mobile.android.sharebox.ui.utils.getColorCompat
import com.ixlalor.mobile.android.sharebox.ui.utils.getDummyPendingIntentActivity
import com.ixlalor.mobile.android.sharebox.ui.utils.getImmutableFlag
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils
import com.ixlalor.mobile.android.sharebox.utils.safelyStartForegroundService

/**
 * Audio player service : creates notification, waits for player order via intent actions.
 */
class PlayerAudioService : BaseService(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Holds the three tags shown in the notification; an entry is stored only when all three were
     * found.
     */
    private data class AudioMetadata(var title: String, var artist: String, var album: String)

    /**
     * Null until the first play() and again after release(); play() recreates it on demand.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Built in onCreate only on API 26 and above; on older releases it stays null and the
     * listener-based focus calls are used instead.
     */
    private var focusRequest: AudioFocusRequest? = null
    private val playbackAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()

    private var audioDataSource: AudioDataSource? = null

    /**
     * Keyed by item id; items missing any tag never get an entry, so their properties are
     * requested again each time they become the source.
     */
    private val metaData = HashMap<Int, AudioMetadata>()
    private var hasStartedToBuffer: Boolean = false
    /**
     * True from prepareAsync until onPrepared or onError; it shows the progress bar and stops
     * playPause() from resetting the player while it is preparing.
     */
    private var preparing: Boolean = false
    /**
     * Makes play() resume the prepared track instead of preparing again; set by pause(), cleared
     * by start(), resume() and stopAndReset().
     */
    private var isPaused: Boolean = false
    private var propertiesOperation: Operation? = null
    /**
     * Assigned during onCreate; it is registered when playback starts and unregistered in
     * stopAndReset().
     */
    private var mediaButtonReceiver: ComponentName? = null

    /**
     * Every action uses request code 0, yet the PendingIntents stay distinct because Intent
     * equality compares the action string.
     */
    private fun getActionPendingIntent(action: String): PendingIntent {
        val playPendingIntent = PendingIntent.getService(this, 0, getActionIntent(this, action), getImmutableFlag())
        return playPendingIntent
    }

    private fun getAudioManager(): AudioManager {
        return getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    private fun initializeMediaPlayer() {
        mediaPlayer = MediaPlayer().apply {
            // The partial wake lock keeps the CPU running during playback with the screen off.
            setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
            setOnPreparedListener(this@PlayerAudioService)
            setOnErrorListener(this@PlayerAudioService)
            setOnBufferingUpdateListener(this@PlayerAudioService)
            setOnCompletionListener(this@PlayerAudioService)
        }
    }

    private fun isPlaying(): Boolean {
        if (mediaPlayer?.isPlaying == true) return true
        return false
    }

    /**
     * Returns at once if the item is already cached; otherwise any pending request is aborted
     * first, so only the latest item's request remains live.
     */
    private fun loadMetadata(source: Item) {
        if (metaData.contains(source.id)) {
            return
        }
        abortPropertiesOperation()
        propertiesOperation = operationService.getProperties(source.id, FilePropertiesActivity.PropertiesType.ITEM,
            object : BaseOperationResultListener<Array<ItemPropertiesCategory>>() {
                override fun operationFinished(operation: Operation, result: Array<ItemPropertiesCategory>) {
                    super.operationFinished(operation, result)
                    parseProperties(source, result)
                }
            }
        )
    }

    /**
     * The player is stopped and reset even when there is no next item, so at the end of the queue
     * playback stays stopped with the player idle.
     */
    private fun next() {
        if (audioDataSource == null) return
        stopAndReset()
        audioDataSource?.let {
            if (it.hasNext()) {
                it.next()
                play()
            }
        }
    }

    /**
     * Reads only the category named "CHARACTERISTICS", and a repeated property name overwrites the
     * earlier value. For example, artist and title without album cache nothing and leave the
     * notification unchanged.
     */
    private fun parseProperties(source: Item, propertyCategories: Array<ItemPropertiesCategory>) {
        var artist: String? = null
        var album: String? = null
        var title: String? = null
        for (category in propertyCategories) {
            if ("CHARACTERISTICS" == category.name) {
                for (property in category.properties) {
                    if ("artist" == property.name) {
                        artist = property.value
                    }
                    if ("album" == property.name) {
                        album = property.value
                    }
                    if ("title" == property.name) {
                        title = property.value
                    }
                }
            }
        }

        if (artist != null && album != null && title != null) {
            metaData[source.id] = AudioMetadata(title, artist, album)
            showOrUpdateNotification()
        }
    }

    /**
     * With no queue this stops the whole service; if the player is preparing or stopped, nothing
     * happens. Pausing gives up audio focus so other apps can play.
     */
    private fun pause() {
        val player = mediaPlayer
        if (audioDataSource == null) {
            stopSelf()
        } else if (player != null && player.isPlaying) {
            player.pause()
            isPaused = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                focusRequest?.let { getAudioManager().abandonAudioFocusRequest(it) }
            } else {
                getAudioManager().abandonAudioFocus(this)
            }
            showOrUpdateNotification()
        }
    }

    /**
     * Does nothing without a queue. A paused player is resumed; otherwise the current item is set
     * as the source and prepared asynchronously, and onPrepared or onError continues. Callers must
     * leave the player idle (via reset) before this runs, because setDataSource needs that state.
     */
    private fun play() {
        if (audioDataSource == null) return
        if (mediaPlayer == null) {
            initializeMediaPlayer()
        }
        val player = mediaPlayer ?: throw UninitializedPropertyAccessException("mediaPlayer")
        if (player.isPlaying) return

        if (isPaused) {
            resume()
        } else {
            try {
                audioDataSource?.current()?.let {
                    setAudioSource(it)
                }
                preparing = true
                // prepareAsync returns immediately, so preparing is set first and the notification
                // drawn next shows the progress bar.
                mediaPlayer!!.prepareAsync()
                showOrUpdateNotification()
            } catch (t: Exception) {
                ShareBoxLogger.e(this, "error while preparing audio", t)
                // Any failure while setting the source or preparing tears everything down,
                // including the notification.
                stopNResetNRelease()
            }
        }
    }

    /**
     * Three cases: paused or not yet created goes to play(); idle and not preparing (for example
     * after onError reset it) re-prepares the current item; anything else, including preparing,
     * goes to pause(), which does nothing unless the player is actually playing.
     */
    private fun playPause() {
        if (isPaused || mediaPlayer == null) {
            play()
        } else if (!isPlaying() && !preparing) {
            // A finished, failed or silent player is brought back to Idle before preparing again.
            mediaPlayer?.reset()
            play()
        } else {
            pause()
        }
    }

    /**
     * Mirrors next(): stops first, and at the first item playback stays stopped.
     */
    private fun previous() {
        if (audioDataSource == null) return
        stopAndReset()
        audioDataSource?.let {
            if (it.hasPrevious()) {
                it.previous()
                play()
            }
        }
    }

    /**
     * Clears audioDataSource only when a player existed; afterwards play() returns early until a
     * new ACTION_PLAY supplies a queue.
     */
    private fun release() {
        stopForeground(true)
        mediaPlayer?.run {
            release()
            mediaPlayer = null
            audioDataSource = null
        }

    }

    /**
     * Only acts on a paused player, which is still prepared, so start() can run without preparing
     * again.
     */
    private fun resume() {
        if (!isPaused) {
            return
        }
        isPaused = false
        start(mediaPlayer ?: throw UninitializedPropertyAccessException("mediaPlayer"))
    }

    /**
     * Source priority is the cached stream file, then the cached item file, then the remote URI.
     * Metadata loading starts only after the source has been set.
     */
    private fun setAudioSource(source: Item) {
        val localFile = pathService.getPrivateCacheItemStreamFile(source)
        val itemFile = pathService.getPrivateCacheItemFile(source)
        if (localFile != null && localFile.exists()) {
            ShareBoxLogger.d(this, "set audio source: $localFile")
            mediaPlayer!!.setDataSource(this, Uri.fromFile(localFile))
        } else if (itemFile != null && itemFile.exists()) {
            ShareBoxLogger.d(this, "set audio source: $itemFile")
            mediaPlayer!!.setDataSource(this, Uri.fromFile(itemFile))
        } else {
            // Headers from the HTTP requester are sent with the remote request; when it returns
            // null, the overload without headers is used.
            val headers = advHttpRequester.computeHeaders()
            val uri = source.toAudioUri()
            ShareBoxLogger.d(this, "set audio source: $uri")
            if (headers != null) {
                setDataSourceCompat(this, uri, headers)
            } else {
                mediaPlayer!!.setDataSource(this, uri)
            }
        }

        loadMetadata(source)
    }

    private fun setDataSourceCompat(context: Context, uri: Uri, headers: Map<String, String>) {
        mediaPlayer!!.setDataSource(context, uri, headers)
    }

    /**
     * Volume changes only while playing; otherwise the call has no effect.
     */
    private fun setVolume(leftVolume: Float, rightVolume: Float) {
        if (isPlaying()) {
            mediaPlayer!!.setVolume(leftVolume, rightVolume)
        }
    }

    /**
     * Button intents are attached before the early return, so the controls work even without a
     * current item. The track name falls back to the item name, and the combined line shows the
     * artist, else the album, else nothing.
     */
    private fun setupNotificationView(remoteViews: RemoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.stop, getActionPendingIntent(ACTION_STOP))
        remoteViews.setOnClickPendingIntent(R.id.next, getActionPendingIntent(ACTION_NEXT))
        remoteViews.setOnClickPendingIntent(R.id.prev, getActionPendingIntent(ACTION_PREVIOUS))
        remoteViews.setOnClickPendingIntent(R.id.playpause, getActionPendingIntent(ACTION_PLAY_PAUSE))

        val currentItem = audioDataSource?.current() ?: return

        val (trackname, artist, album) = metaData[currentItem.id] ?: AudioMetadata("", "", "")
        remoteViews.setTextViewText(R.id.trackname, if (TextUtils.isEmpty(trackname)) currentItem.name else trackname)
        when {
            TextUtils.isEmpty(artist) -> remoteViews.setTextViewText(R.id.artistalbum,
                    if (TextUtils.isEmpty(album)) "" else album)
            else -> remoteViews.setTextViewText(R.id.artistalbum, artist)
        }
        remoteViews.setTextViewText(R.id.artist, if (TextUtils.isEmpty(artist)) "" else artist)
        remoteViews.setTextViewText(R.id.album, if (TextUtils.isEmpty(album)) "" else album)
        // The pause icon also appears while preparing, because a player exists and is not paused.
        remoteViews.setImageViewResource(R.id.playpause, if (isPaused || mediaPlayer == null) R.drawable
                .ic_player_play else R.drawable.ic_player_pause)
        remoteViews.setViewVisibility(R.id.progressBar, if (preparing) View.VISIBLE else View.GONE)

        if (currentItem.cover == null || currentItem.cover!!.isEmpty()) {
            remoteViews.setImageViewResource(R.id.albumart, R.drawable.ic_player_bg)
        } else {
            // The image loader fills the album-art view of this RemoteViews from the cover
            // reference.
            advImageLoader.displayImage(currentItem.cover, currentItem, remoteViews, R.id.albumart)
        }
    }

    /**
     * Rebuilds both layouts from current state on every call and hands the result over under the
     * same notification id. The notification shown at startup therefore gets replaced rather than
     * duplicated.
     */
    private fun showOrUpdateNotification() {
        audioDataSource ?: return

        // create simple view
        val expandedSimpleView = RemoteViews(packageName, R.layout.view_playeraudio_notification)
        setupNotificationView(expandedSimpleView)

        val expandedBigView = RemoteViews(packageName, R.layout.view_playeraudio_notification_big)
        setupNotificationView(expandedBigView)

        val notificationBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_music_note_black_24dp)
                .setColor(getColorCompat(R.color.cloud))
                .setContentIntent(getDummyPendingIntentActivity(this))
                .setCustomContentView(expandedSimpleView)
                .setCustomBigContentView(expandedBigView)

        val notification = notificationBuilder.build()

        safelyStartForegroundService(NOTIFICATION_ID_RUNNING, notification)
    }

    /**
     * Aborts the pending properties request so its result no longer reaches parseProperties.
     */
    private fun abortPropertiesOperation() {
        propertiesOperation?.abort()
        propertiesOperation = null
    }

    private fun dismissNotification() {
        stopForeground(true)
    }

    /**
     * Playback starts only when focus is granted. Any other result, including a delayed grant on
     * API 26 and above, leaves the player unstarted, but isPaused is still cleared and the
     * notification redrawn.
     */
    private fun start(player: MediaPlayer) {
        if (mediaPlayer!!.isPlaying) return
        isPaused = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest?.let {
                if (getAudioManager().requestAudioFocus(it) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    player.start()
                    getAudioManager().registerMediaButtonEventReceiver(mediaButtonReceiver)
                }
            }
        } else if (getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            player.start()
            getAudioManager().registerMediaButtonEventReceiver(mediaButtonReceiver)
        }

        showOrUpdateNotification()
    }

    /**
     * stop() then reset() returns the player to the idle state, so a new data source can be set.
     * Media-button registration and audio focus are dropped, and the flags are cleared.
     */
    private fun stopAndReset() {
        getAudioManager().unregisterMediaButtonEventReceiver(mediaButtonReceiver)
        mediaPlayer?.run {
            stop()
            reset()
        }
        isPaused = false
        hasStartedToBuffer = false
        getAudioManager().abandonAudioFocus(this)
    }

    /**
     * Stops and resets before release(), then removes the notification.
     */
    private fun stopNResetNRelease() {
        stopAndReset()
        release()
        dismissNotification()
    }

    /**
     * Uses the item's stream path when present; otherwise builds the item endpoint from its id,
     * for example id 42 gives the path item/42.
     */
    private fun Item.toAudioUri(): Uri {
        return Uri.parse(
            if (stream != null)
                advHttpRequester.buildCompleteURL(stream)
            else
                advHttpRequester.buildCompleteURL(RestURLResolver.resolve("item/{itemId}", RestURLResolver.URLPart("itemId", "" + id)))
        )
    }

    override fun getChannelName(): String {
        return getString(R.string.channel_name_audio_player)
    }

    override fun getChannelId(): String {
        return CHANNEL_ID
    }

    override fun onBind(intent: Intent): IBinder? = null

    /**
     * Reports the position only while playing, so a paused track reports 0.
     */
    fun getPosition(): Int {
        return if (mediaPlayer!!.isPlaying) mediaPlayer!!.currentPosition else 0
    }

    override fun getName(): String {
        return SERVICE_NAME
    }

    /**
     * Full or transient loss pauses, which also abandons focus; a duckable loss drops volume to 10
     * percent, and a gain restores it to full. The notification is redrawn for every change.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        ShareBoxLogger.d(this, "onAudioFocusChange: $focusChange")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> // restore the volume
                setVolume(1.0f, 1.0f)
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                // pause playback
                pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> // lower the volume, keep playing
                setVolume(0.1f, 0.1f)
        }

        showOrUpdateNotification()
    }

    override fun onBufferingUpdate(mediaPlayer: MediaPlayer, percent: Int) {}

    /**
     * Because onError returns true, this runs only at a normal end of track and moves to the next
     * item.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        next()
        showOrUpdateNotification()
    }

    /**
     * The focus request is built before the service goes foreground. The wifi lock and the
     * media-button component are set in the block passed to safelyStartForegroundService.
     */
    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(playbackAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(this)
                .build()
        }
        // show notification that service has started
        safelyStartForegroundService(NOTIFICATION_ID_RUNNING,
            startNotification(R.string.LOADING, R.drawable.ic_music_note_black_24dp)) {
            holdWifiLock()
            mediaButtonReceiver = ComponentName(packageName, PlayerBroadcastReceiver::class.java.name)
        }
    }

    /**
     * Tears down playback and cancels any pending metadata request.
     */
    override fun onDestroy() {
        stopNResetNRelease()
        abortPropertiesOperation()
    }

    /**
     * reset() returns the player to idle for playPause() to re-prepare. Returning true marks the
     * error as handled, so onCompletion is not called and the queue does not advance.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        mediaPlayer?.reset()
        preparing = false
        PopupUtils.showToast(this, R.string.ERROR_WHILE_PLAYING_AUDIO)
        return true
    }

    /**
     * preparing is cleared and the notification redrawn before start(), so the progress bar hides
     * even if focus is refused.
     */
    override fun onPrepared(player: MediaPlayer) {
        preparing = false
        showOrUpdateNotification()
        start(player)
    }

    /**
     * A null intent, such as on a sticky restart, and unknown actions are ignored. START_STICKY
     * asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val action = intent.action
            ShareBoxLogger.d(this, "PlayerAudioService.onStartCommand action=" + action)
            if (action != null) {
                when (action) {
                    ACTION_PLAY -> {
                        // A missing extra yields null, and play() then returns early. The queue is
                        // replaced first, then the player is brought to idle before the new
                        // current item is prepared.
                        audioDataSource = intent.getParcelableExtra(EXTRA_AUDIO_SOURCE)
                        stopAndReset()
                        play()
                    }
                    ACTION_PAUSE -> pause()
                    ACTION_PREVIOUS -> previous()
                    ACTION_PLAY_PAUSE -> playPause()
                    ACTION_NEXT -> next()
                    ACTION_STOP -> stopSelf()
                }
            }
        }
        return Service.START_STICKY
    }

    companion object {
        private const val CHANNEL_ID = "channel_player_audio"
        /**
         * Shared by the startup notification and the player notification, so the player
         * notification replaces the startup one.
         */
        private const val NOTIFICATION_ID_RUNNING = 101
        private const val SERVICE_NAME = "PlayerAudioService"

        const val EXTRA_AUDIO_SOURCE = "PlayerAudioService.EXTRA_AUDIO_SOURCE"

        const val ACTION_PLAY = "PlayerAudioService.PLAY"
        const val ACTION_PAUSE = "PlayerAudioService.PAUSE"
        const val ACTION_PREVIOUS = "PlayerAudioService.PREVIOUS"
        const val ACTION_NEXT = "PlayerAudioService.NEXT"
        const val ACTION_PLAY_PAUSE = "PlayerAudioService.PLAY_PAUSE"
        const val ACTION_STOP = "PlayerAudioService.STOP"

        /**
         * Builds an explicit intent to this service carrying only the action, used by the
         * notification buttons.
         */
        private fun getActionIntent(context: Context, action: String): Intent {
            val intent = Intent(context, PlayerAudioService::class.java)
            intent.action = action
            return intent
        }
    }
}
