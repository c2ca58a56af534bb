/*
 * Runs one Google Cast session for the app. Route discovery through MediaRouter leads to a
 * GoogleApiClient connection to the selected device, then to a launch of the receiver application.
 * After that, photos go out as JSON on a custom slideshow namespace and videos load into a
 * RemoteMediaPlayer. Before the first cast, device information from the injected authenticator is
 * sent on an auth namespace, and the requested cast waits as a pending action until that succeeds.
 * The session flags, client and channels are read and written under lockMonitor on most paths, and
 * teardown resets them all. An ongoing notification shows the current item, and registered
 * listeners receive ready, stopped, connection and playback events.
 */
package com.ixlalor.mobile.android.sharebox.cast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader;
import com.ixlalor.mobile.android.sharebox.service.Configuration;
import com.ixlalor.mobile.android.sharebox.ui.utils.NotificationExtensionKt;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class GoogleCastManager {

    /**
     * The receiver must listen on this same namespace string to get the device information JSON
     * that authenticateGoogleCast sends.
     */
    public static final String NAMESPACE_CAST_AUTH = "urn:x-cast:com.sharebox.auth";

    /**
     * Namespace on which sendPhotoToSlideshow sends each photo's metadata JSON to the receiver.
     */
    public static final String NAMESPACE_CAST_SLIDESHOW = "urn:x-cast:com.sharebox.slideshow";

    /**
     * Notification channel created in the constructor on Android O and later, and used by every
     * notification builder here.
     */
    private static final String CHANNEL_ID = "GoogleCastManager";

    /**
     * One fixed id, so each notify call replaces the single cast notification and cancel removes
     * it.
     */
    private static final int NOTIFICATION_ID = 765;

    /**
     * Suffix only; getPlayPauseIntentAction prefixes it with the package name to form the
     * broadcast action.
     */
    private static final String INTENT_ACTION_PLAY_PAUSE_GOOGLECAST = "PLAY_PAUSE_GOOGLECAST";

    private static final String INTENT_ACTION_STOP_GOOGLECAST = "STOP_GOOGLECAST";

    /**
     * Step used by increaseVideoVolume and decreaseVideoVolume, with the result clamped to the 0.0
     * to 1.0 range.
     */
    private static final double VOLUME_INCREMENT = 0.1;

    /**
     * Application context taken in the constructor, used for pending intents, receiver
     * registration, strings and the client builder.
     */
    private final Context context;

    /**
     * A HashSet, so registering the same listener twice keeps one entry. The notify methods
     * iterate it on whatever thread calls them.
     */
    private final HashSet<GoogleCastListener> listeners;

    private final NotificationManager notificationManager;

    private final JsonTransformer jsonTransformer;

    private final AdvImageLoader advImageLoader;

    private final Configuration configuration;

    private final GoogleCastAuthenticator authenticator;

    private final MediaRouteSelector mediaRouteSelector;

    private final MediaRouter mediaRouter;

    private final String applicationId;

    /**
     * Guards the started, authenticated and authenticating flags, the pending action and most
     * channel and client changes.
     */
    private final Object lockMonitor = new Object();

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * built this manager. teardown posts onGoogleCastStopped through it.
     */
    private final Handler handler = new Handler();

    /**
     * Kept apart from handler so that removeCallbacks for the progress loop cannot drop other
     * posted work.
     */
    private final Handler progressHandler = new Handler();

    /**
     * Set by showGoogleCastNotification and cleared by hideGoogleCastNotification.
     * updateNotification reuses it to replace the notification content.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * One receiver registered for both the stop and play/pause actions, and unregistered in
     * hideGoogleCastNotification.
     */
    private BroadcastReceiver notificationBroadcastReceiver;

    /**
     * Created in onApplicationLaunched. teardown sets it back to null only when the client was
     * still connected.
     */
    private RemoteMediaPlayer remoteMediaPlayer;

    private AuthenticationChannel authenticationChannel;

    private SlideshowChannel slideshowChannel;

    private GoogleApiClient castApiClient;

    /**
     * Holds the latest cast request made before authentication finished. A newer castPhoto or
     * castVideo overwrites it, so only the last request runs.
     */
    private Runnable authenticationPendingAction;

    /**
     * Session id from the launch result, passed to stopApplication during teardown.
     */
    private String sessionId;

    /**
     * Becomes true only after the launch succeeded and the channels and notification are set up.
     * It is one half of isReadyToCast.
     */
    private boolean isApplicationStarted;

    private boolean isApplicationAuthenticated;

    /**
     * True while the authenticator's callback is outstanding, so further cast requests only
     * replace the pending action.
     */
    private boolean isApplicationAuthenticating;

    /**
     * Set when the client connection is suspended and cleared on reconnect or teardown. While
     * true, isReadyToCast is false.
     */
    private boolean isWaitingForReconnect;

    /**
     * Compared in onRouteUnselected, so that only unselecting this manager's own route tears the
     * session down.
     */
    private String selectedRouteId;

    private CastDevice selectedCastDevice;

    private RouterCallback mediaRouterCallback;

    /**
     * Item shown in the notification. playPauseVideoPlayback reloads it when the player is idle.
     */
    private ItemMetadata currentItemMetadata;

    /**
     * Null until the first cast. It decides whether the notification shows the play/pause button.
     */
    private CastMode castMode;

    /**
     * Last known MediaStatus player state. The value -1 means no status yet and maps to IDLE.
     */
    private int remotePlayerStatus = -1;

    /**
     * Payload that jsonTransformer serializes and sends on the auth namespace. The URL is fixed at
     * construction, and the passphrase can be set afterwards.
     */
    public static class DeviceAuthenticatorInformation {
        private final String authUrl;
        private String keyPassphrase;

        public DeviceAuthenticatorInformation(final String authUrl) {
            this.authUrl = authUrl;
        }

        public String getAuthUrl() {
            return authUrl;
        }

        public String getKeyPassphrase() {
            return keyPassphrase;
        }

        public void setKeyPassphrase(final String keyPassphrase) {
            this.keyPassphrase = keyPassphrase;
        }
    }

    /**
     * Success sends the info to the receiver and runs the pending cast. Failure drops the pending
     * cast and clears the authenticating flag.
     */
    public interface DeviceAuthenticationInfoCallback {
        void onDeviceAuthenticationInfoGenerated(DeviceAuthenticatorInformation info);

        void onDeviceAuthenticationInfoGenerationFailed();
    }

    /**
     * Invoked by authenticateGoogleCast whenever a cast request finds the receiver not yet
     * authenticated and no authentication in progress.
     */
    public interface GoogleCastAuthenticator {

        void generateDeviceAuthenticationInfo(DeviceAuthenticationInfoCallback callback);
    }

    /**
     * A coarser view of the MediaStatus player states: buffering counts as PLAYING, and any
     * unknown state counts as IDLE.
     */
    public enum PlaybackStatus {
        PLAYING, PAUSED, IDLE
    }

    /**
     * Registered through enableCast and removed through disableCast.
     */
    public interface GoogleCastListener {

        void onGoogleCastReady();

        void onGoogleCastStopped();

        void onGoogleCastConnectionLost();

        void onGoogleCastConnectionRecovered();

        void onGoogleCastVideoPlaybackHasChanged(PlaybackStatus playbackStatus);

        /**
         * Called about once per second, and only while the remote player state is exactly PLAYING.
         */
        void onGoogleCastVideoPlaybackProgressHasChanged(long mediaTimeMillis, long totalDurationMillis);

    }

    public GoogleCastManager(Context context, AdvImageLoader advImageLoader, Configuration configuration, JsonTransformer jsonTransformer, GoogleCastAuthenticator authenticator) {
        this.advImageLoader = advImageLoader;
        this.configuration = configuration;
        this.jsonTransformer = jsonTransformer;
        this.authenticator = authenticator;
        this.context = context.getApplicationContext();

        this.listeners = new HashSet<>();

        // Cast initialization
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The selector only matches routes that can run the receiver application whose id comes
        // from the configuration.
        applicationId = configuration.googleCastAppId;
        mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(applicationId)).build();
        mediaRouter = MediaRouter.getInstance(this.context);

        // Notification channels exist only from Android O onward. Without this, notifications
        // posted on CHANNEL_ID would have no channel there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            final String channelName = context.getString(R.string.cast_notification_default_channel_name);
            NotificationExtensionKt.createChannel(notificationManager, CHANNEL_ID, channelName);
        }
    }

    /**
     * Only removes the listener. Discovery and any running session continue.
     */
    public void disableCast(GoogleCastListener googleCastListener) {
        ShareBoxLogger.d(GoogleCastManager.this, "Disable Google Cast callback");
        this.listeners.remove(googleCastListener);
    }

    public void enableCast(final GoogleCastListener googleCastListener) {
        ShareBoxLogger.d(GoogleCastManager.this, "Enable Google Cast callback");
        this.listeners.add(googleCastListener);

        ShareBoxLogger.d(GoogleCastManager.this, "Route already selected : " + mediaRouter.getSelectedRoute());

        // Read under the lock because authentication callbacks can change the flag from another
        // thread.
        boolean isReady;
        synchronized (lockMonitor) {
            isReady = isApplicationAuthenticated;
        }
        // The first call registers the router callback and starts discovery. Later calls tell the
        // new listener straight away if authentication is already done or the receiver
        // application is already started.
        if (mediaRouterCallback == null) {
            mediaRouterCallback = new RouterCallback();
            mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        } else if (isReady || isReadyToCast()) {
            googleCastListener.onGoogleCastReady();
        }

        List<MediaRouter.RouteInfo> routes = mediaRouter.getRoutes();
        ShareBoxLogger.d(this, "ROUTES INFOS :");
        for (MediaRouter.RouteInfo info : routes) {
            ShareBoxLogger.d(this, info.toString());
        }

        // getSelectedRoute returns the default route when no cast route is chosen, and the
        // matchesSelector check below filters that case out.
        MediaRouter.RouteInfo routeInfo = mediaRouter.getSelectedRoute();

        // A cast route may already be selected when this is called. If it matches the selector and
        // no cast client exists yet, connect to it directly.
        if (!isReady && castApiClient == null && routeInfo.matchesSelector(mediaRouteSelector)) {
            selectedRouteId = routeInfo.getId();
            selectedCastDevice = CastDevice.getFromBundle(routeInfo.getExtras());
            setupAndConnectGoogleCastClient();
        }
    }

    /**
     * Throws IllegalArgumentException when the item has no preview, and silently returns when the
     * session is not ready. Otherwise it sends now if authenticated, or defers the send until
     * authentication completes.
     */
    public void castPhoto(final Item item, final PendingIntent contentIntent) {
        if (TextUtils.isEmpty(item.preview)) {
            throw new IllegalArgumentException("The item has no preview url");
        }
        synchronized (lockMonitor) {
            if (!isReadyToCast()) {
                ShareBoxLogger.w(GoogleCastManager.this, "Can't cast Photo : not ready to cast");
                return;
            }
            if (isApplicationAuthenticated) {
                sendPhotoToSlideshow(item, contentIntent);
            } else {
                authenticationPendingAction = () -> sendPhotoToSlideshow(item, contentIntent);
                // An authentication already in flight will run this newer pending action when it
                // succeeds, so a second request is not started.
                if (isApplicationAuthenticating) {
                    return;
                }
                // Called while holding lockMonitor. Java monitors are reentrant, so an
                // authenticator that calls back synchronously on this thread can still enter the
                // callback's synchronized blocks.
                authenticateGoogleCast();
            }
        }
    }

    /**
     * Same flow as castPhoto, but it requires a stream URL. A positive initialPlaybackMillis is
     * sought after the media has loaded.
     */
    public void castVideo(final Item item, final PendingIntent contentIntent, final long initialPlaybackMillis) {
        if (TextUtils.isEmpty(item.stream)) {
            throw new IllegalArgumentException("The item has no stream url");
        }
        synchronized (lockMonitor) {
            if (!isReadyToCast()) {
                ShareBoxLogger.w(GoogleCastManager.this, "Can't cast Video : not ready to cast");
                return;
            }
            if (isApplicationAuthenticated) {
                sendVideoToPlayer(item, contentIntent, initialPlaybackMillis);
            } else {
                authenticationPendingAction = () -> sendVideoToPlayer(item, contentIntent, initialPlaybackMillis);
                if (isApplicationAuthenticating) {
                    return;
                }
                authenticateGoogleCast();
            }
        }
    }

    /**
     * Returns the state this call asks for, not a confirmed one: pausing returns false, while
     * playing or reloading returns true. Confirmation arrives later through the status listener.
     */
    public boolean playPauseVideoPlayback() {
        boolean isPlaying;
        synchronized (lockMonitor) {
            if (!isReadyToCast()) {
                ShareBoxLogger.w(GoogleCastManager.this, "Can't cast play/pause : not ready to cast");
                return false;
            }
            PlaybackStatus playbackStatus = getVideoPlaybackStatus();
            if (playbackStatus == PlaybackStatus.PLAYING) {
                pauseVideoPlayback();
                isPlaying = false;
            } else if (playbackStatus == PlaybackStatus.PAUSED) {
                playVideoPlayback();
                isPlaying = true;
            } else {
                // Anything other than playing or paused, including the -1 initial state, reloads
                // the current item from the start.
                loadVideo(currentItemMetadata, 0);
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    public MediaRouteSelector getMediaRouteSelector() {
        return mediaRouteSelector;
    }

    /**
     * Maps the cached remotePlayerStatus rather than querying the device, so it reflects the last
     * status update received.
     */
    public PlaybackStatus getVideoPlaybackStatus() {
        switch (remotePlayerStatus) {
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_BUFFERING:
                return PlaybackStatus.PLAYING;
            case MediaStatus.PLAYER_STATE_PAUSED:
                return PlaybackStatus.PAUSED;
            case MediaStatus.PLAYER_STATE_IDLE:
                return PlaybackStatus.IDLE;
            default:
                return PlaybackStatus.IDLE;
        }
    }

    /**
     * Ready means the receiver application was launched and the client is not waiting to reconnect
     * after a suspension.
     */
    public boolean isReadyToCast() {
        synchronized (lockMonitor) {
            return isApplicationStarted && !isWaitingForReconnect;
        }
    }

    public boolean isCastingVideo() {
        return remoteMediaPlayer != null && getVideoPlaybackStatus() != PlaybackStatus.IDLE;
    }

    /**
     * Returns the content id set in loadVideo, which is the base URL followed by the item's stream
     * path. It returns null in slideshow mode or when no media is loaded.
     */
    public String getCastedVideoUrl() {
        if (castMode != CastMode.VIDEO || remoteMediaPlayer == null) {
            return null;
        }
        MediaInfo mediaInfo = remoteMediaPlayer.getMediaInfo();
        if (mediaInfo == null) {
            return null;
        }
        return mediaInfo.getContentId();
    }

    /**
     * Requires a launched session, because remoteMediaPlayer is dereferenced without a null check.
     */
    public long getCastedVideoDuration() {
        return remoteMediaPlayer.getStreamDuration();
    }

    public void seekVideoPlayback(long millis) {
        synchronized (lockMonitor) {
            if (!isReadyToCast()) {
                ShareBoxLogger.w(GoogleCastManager.this, "Can't cast seek to : not ready to cast");
                return;
            }
            // The seek position is in milliseconds from the start of the stream. The result is
            // only logged.
            remoteMediaPlayer.seek(castApiClient, millis).setResultCallback(mediaChannelResult -> ShareBoxLogger.d(GoogleCastManager.this, "Remote player seek to " + millis));
        }
    }

    /**
     * Example: at 0.95 the new level is min(1.05, 1.0) = 1.0. At 1.0 or above, nothing is sent.
     */
    public void increaseVideoVolume() {
        if (!isReadyToCast()) {
            ShareBoxLogger.w(GoogleCastManager.this, "Can't cast seek to : not ready to cast");
            return;
        }
        double currentVolume = Cast.CastApi.getVolume(castApiClient);
        if (currentVolume < 1.0d) {
            setVideoVolume(Math.min(currentVolume + VOLUME_INCREMENT, 1.0d));
        }
    }

    /**
     * Example: at 0.05 the new level is max(-0.05, 0.0) = 0.0. At 0.0 or below, nothing is sent.
     */
    public void decreaseVideoVolume() {
        if (!isReadyToCast()) {
            ShareBoxLogger.w(GoogleCastManager.this, "Can't cast seek to : not ready to cast");
            return;
        }
        double currentVolume = Cast.CastApi.getVolume(castApiClient);
        if (currentVolume > 0.0d) {
            setVideoVolume(Math.max(currentVolume - VOLUME_INCREMENT, 0.0d));
        }
    }

    /**
     * Does nothing while the client is still connecting or launching, because isApplicationStarted
     * is only set after a successful launch.
     */
    public void stopGoogleCast() {
        if (isApplicationStarted) {
            teardown();
        }
    }

    /**
     * Failures are logged and not rethrown, so the volume buttons never propagate Cast errors to
     * the caller.
     */
    private void setVideoVolume(double volumeLevel) {
        try {
            Cast.CastApi.setVolume(castApiClient, volumeLevel);
        } catch (Exception exception) {
            ShareBoxLogger.e(GoogleCastManager.this, "Error while setting video volume to " + volumeLevel, exception);
        }
    }

    /**
     * Marks authentication as in progress before asking the authenticator, so cast requests made
     * meanwhile only replace the pending action.
     */
    private void authenticateGoogleCast() {
        isApplicationAuthenticating = true;
        authenticator.generateDeviceAuthenticationInfo(new DeviceAuthenticationInfoCallback() {
            @Override
            public void onDeviceAuthenticationInfoGenerated(DeviceAuthenticatorInformation deviceInfo) {
                synchronized (lockMonitor) {
                    // The session may have ended before the info arrived. The pending cast is then
                    // dropped, since it has no receiver to go to.
                    if (!isApplicationStarted) {
                        ShareBoxLogger.w(GoogleCastManager.this, "Authenticated but the receiver application is not started");
                        isApplicationAuthenticating = false;
                        authenticationPendingAction = null;
                        return;
                    }
                    try {
                        String deviceInfoJson = jsonTransformer.transform(deviceInfo);
                        // The send result is not awaited. The receiver counts as authenticated as
                        // soon as the message is queued without an exception.
                        Cast.CastApi.sendMessage(castApiClient, authenticationChannel.getNamespace(), deviceInfoJson);
                        isApplicationAuthenticated = true;
                        isApplicationAuthenticating = false;
                        // The pending action runs inside the lock, on the thread that delivered
                        // the callback.
                        if (authenticationPendingAction != null) {
                            authenticationPendingAction.run();
                        }
                    } catch (JsonTransformerException exception) {
                        ShareBoxLogger.e(GoogleCastManager.this, "Error while marshalling deviceAuthInfo to json", exception);
                        isApplicationAuthenticated = false;
                        isApplicationAuthenticating = false;
                    }
                }
            }

            @Override
            public void onDeviceAuthenticationInfoGenerationFailed() {
                synchronized (lockMonitor) {
                    authenticationPendingAction = null;
                    isApplicationAuthenticating = false;
                }
            }
        });
    }

    /**
     * Registers the message callbacks for the three namespaces. Each one has its own try, so a
     * failure on one still lets the others register. Called after launch and again after a
     * recovered connection.
     */
    private void connectChannels() {
        try {
            Cast.CastApi.setMessageReceivedCallbacks(castApiClient, authenticationChannel.getNamespace(), authenticationChannel);
        } catch (IOException exception) {
            ShareBoxLogger.e(GoogleCastManager.this, "Error while setting authentication channel", exception);
        }

        try {
            Cast.CastApi.setMessageReceivedCallbacks(castApiClient, slideshowChannel.getNamespace(), slideshowChannel);
        } catch (IOException exception) {
            ShareBoxLogger.e(GoogleCastManager.this, "Error while setting slideshow channel", exception);
        }

        try {
            Cast.CastApi.setMessageReceivedCallbacks(castApiClient, remoteMediaPlayer.getNamespace(), remoteMediaPlayer);
        } catch (IOException exception) {
            ShareBoxLogger.e(GoogleCastManager.this, "Error while setting remote media player", exception);
        }
    }

    /**
     * Prefixing with the package name keeps the broadcast action specific to this app.
     */
    private String getPlayPauseIntentAction() {
        return context.getPackageName() + "." + INTENT_ACTION_PLAY_PAUSE_GOOGLECAST;
    }

    private String getStopIntentAction() {
        return context.getPackageName() + "." + INTENT_ACTION_STOP_GOOGLECAST;
    }

    /**
     * Builds a fresh view each time, with close and play/pause wired to broadcasts. It requires
     * selectedCastDevice to be non-null for the details text.
     */
    private RemoteViews getBaseNotificationView() {
        String playPauseActionIntent = getPlayPauseIntentAction();
        String stopActionIntent = getStopIntentAction();

        // Both pending intents use request code 0 but different actions, so they remain distinct
        // pending intents.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(stopActionIntent), NotificationExtensionKt.getImmutableFlag());
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(playPauseActionIntent), NotificationExtensionKt.getImmutableFlag());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_googlecast_notification);
        remoteViews.setOnClickPendingIntent(R.id.buttonPlayPause, playPausePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.buttonClose, stopPendingIntent);
        remoteViews.setTextViewText(R.id.textViewDetails, context.getText(R.string.APP_NAME) + " on " + selectedCastDevice.getFriendlyName());

        return remoteViews;
    }

    private void notifyConnectionLost() {
        for (GoogleCastListener listener : listeners) {
            listener.onGoogleCastConnectionLost();
        }
    }

    private void notifyConnectionRecovered() {
        for (GoogleCastListener listener : listeners) {
            listener.onGoogleCastConnectionRecovered();
        }
    }

    private void notifyGoogleCastReady() {
        for (GoogleCastListener listener : listeners) {
            listener.onGoogleCastReady();
        }
    }

    /**
     * The status is computed once, so every listener receives the same value even if an update
     * arrives mid-loop.
     */
    private void notifyVideoPlaybackChanges() {
        PlaybackStatus status = getVideoPlaybackStatus();
        for (GoogleCastListener listener : listeners) {
            listener.onGoogleCastVideoPlaybackHasChanged(status);
        }
    }

    /**
     * Posted when the player enters PLAYING and removed when it leaves.
     * notifyVideoPlaybackProgress re-posts it itself.
     */
    private Runnable notifyProgressRunnable = this::notifyVideoPlaybackProgress;

    /**
     * One tick of the progress loop. The loop ends by not re-posting when the session is not ready
     * or the state is anything but PLAYING, which includes BUFFERING.
     */
    private void notifyVideoPlaybackProgress() {
        if (!isReadyToCast()) {
            ShareBoxLogger.d(GoogleCastManager.this, "Abort progress notification : device not ready or media player null");
            return;
        }
        if (remoteMediaPlayer.getMediaStatus() == null
                || remoteMediaPlayer.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_PLAYING) {
            ShareBoxLogger.d(GoogleCastManager.this, "Abort progress notification : remote player not playing");
            return;
        }
        long currentProgress = remoteMediaPlayer.getApproximateStreamPosition();
        long totalProgress = remoteMediaPlayer.getStreamDuration();
        for (GoogleCastListener listener : listeners) {
            listener.onGoogleCastVideoPlaybackProgressHasChanged(currentProgress, totalProgress);
        }
        // Schedules the next tick one second later, so listeners get roughly one update per
        // second.
        progressHandler.postDelayed(notifyProgressRunnable, 1000);
    }

    /**
     * The null check makes repeated calls harmless. A single unregisterReceiver removes both
     * registrations made in showGoogleCastNotification.
     */
    private void hideGoogleCastNotification() {
        notificationBuilder = null;
        notificationManager.cancel(NOTIFICATION_ID);

        if (notificationBroadcastReceiver != null) {
            context.unregisterReceiver(notificationBroadcastReceiver);
            notificationBroadcastReceiver = null;
        }
    }

    /**
     * The URL is the configured base URL followed directly by the stream path, with no separator
     * added. The load is sent with autoplay enabled.
     */
    private void loadVideo(final ItemMetadata itemMetadata, final long initialPlaybackMillis) {
        currentItemMetadata = itemMetadata;
        final Item item = currentItemMetadata.item;
        ShareBoxLogger.d(GoogleCastManager.this, "Load video in remote player : " + item.stream);
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, item.name);
        MediaInfo mediaInfo = new MediaInfo.Builder(configuration.baseUrl + item.stream)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(mediaMetadata)
                .build();
        remoteMediaPlayer.load(castApiClient, mediaInfo, true)
                .setResultCallback(mediaChannelResult -> {
                    ShareBoxLogger.d(GoogleCastManager.this, "Media loaded : " + item.stream);
                    updateNotification();
                    // The seek happens only after the load result arrives, and only for a positive
                    // offset. Zero means play from the start.
                    if (initialPlaybackMillis > 0) {
                        seekVideoPlayback(initialPlaybackMillis);
                    }
                });
    }

    private void playVideoPlayback() {
        ShareBoxLogger.d(GoogleCastManager.this, "Playing remote player");
        remoteMediaPlayer.play(castApiClient)
                .setResultCallback(result -> ShareBoxLogger.d(GoogleCastManager.this, "Remote player set to PLAY"));
    }

    private void pauseVideoPlayback() {
        ShareBoxLogger.d(GoogleCastManager.this, "Pausing remote player");
        remoteMediaPlayer.pause(castApiClient)
                .setResultCallback(result -> ShareBoxLogger.d(GoogleCastManager.this, "Remote player set to PAUSE"));
    }

    private void stopVideoPlayback() {
        ShareBoxLogger.d(GoogleCastManager.this, "Stopping remote player");
        remoteMediaPlayer.stop(castApiClient)
                .setResultCallback(result -> ShareBoxLogger.d(GoogleCastManager.this, "Remote player set to STOP"));
    }

    /**
     * A playing or paused video is stopped first, so the receiver does not keep the player running
     * behind the slideshow. The mode is then switched before sending.
     */
    private void sendPhotoToSlideshow(final Item item, final PendingIntent contentIntent) {
        if (castMode == CastMode.VIDEO && getVideoPlaybackStatus() != PlaybackStatus.IDLE) {
            stopVideoPlayback();
        }
        castMode = CastMode.SLIDESHOW;
        ShareBoxLogger.d(GoogleCastManager.this, "Send preview url through slideshow channel : " + item.preview);
        // Prepare the metadata.
        Map<String, String> metadata = new HashMap<>();
        metadata.put("thumbnailUrl", configuration.baseUrl + item.preview);
        metadata.put("name", item.name);
        // A video item still goes through the slideshow as its preview image, and mediaType tells
        // the receiver which kind it is.
        metadata.put("mediaType", TextUtils.isEmpty(item.stream) ? "PHOTO" : "VIDEO");

        try {
            String metadataJson = jsonTransformer.transform(metadata);
            Cast.CastApi.sendMessage(castApiClient, slideshowChannel.getNamespace(), metadataJson)
                    .setResultCallback(
                            status -> {
                                ShareBoxLogger.d(GoogleCastManager.this, "Photo loaded : " + item.preview);
                                if (status.getStatusMessage() != null) {
                                    ShareBoxLogger.d(GoogleCastManager.this, status.getStatusMessage());
                                }
                            }
                    );
            // The notification item changes only after the message is queued. A JSON failure
            // leaves the previous item in place.
            currentItemMetadata = new ItemMetadata(item, contentIntent);
            updateNotification();
        } catch (JsonTransformerException exception) {
            ShareBoxLogger.e(GoogleCastManager.this, "Error while transforming metadata to json", exception);
        }
    }

    /**
     * The mode is set before loading, so updateNotification during the load callback shows the
     * play/pause button.
     */
    private void sendVideoToPlayer(final Item item, final PendingIntent contentIntent, final long initialPlaybackMillis) {
        castMode = CastMode.VIDEO;
        loadVideo(new ItemMetadata(item, contentIntent), initialPlaybackMillis);
    }

    /**
     * Builds a new client for the currently selected device each time. The connection result
     * arrives asynchronously in ConnectionCallbacks or ConnectionFailedListener.
     */
    private void setupAndConnectGoogleCastClient() {
        Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(selectedCastDevice, castClientListener);
        castApiClient = new GoogleApiClient.Builder(context)
                .addApi(Cast.API, apiOptionsBuilder.build())
                .addConnectionCallbacks(new ConnectionCallbacks())
                .addOnConnectionFailedListener(new ConnectionFailedListener())
                .build();

        castApiClient.connect();
        ShareBoxLogger.d(GoogleCastManager.this, "Connecting to Cast API Client");
    }

    /**
     * Shows the initial connected notification, with the play/pause button hidden until an item is
     * cast. It also registers the receiver for the notification buttons.
     */
    private void showGoogleCastNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setLocalOnly(true);
        builder.setSmallIcon(R.drawable.ic_stat_cast_connected);
        builder.setTicker(context.getString(R.string.GOOGLECAST_CONNECTED_TO_APP, context.getText(R.string.APP_NAME), selectedCastDevice.getFriendlyName()));

        RemoteViews remoteViews = getBaseNotificationView();

        remoteViews.setTextViewText(R.id.textViewTitle, context.getString(R.string.READY_TO_CAST));
        remoteViews.setViewVisibility(R.id.buttonPlayPause, View.GONE);

        builder.setContent(remoteViews);

        notificationBuilder = builder;

        String stopActionIntent = getStopIntentAction();
        String playpausePlayAction = getPlayPauseIntentAction();
        notificationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();
                // The close button ends the whole session. The play/pause button toggles the
                // remote player as if called directly.
                if (stopActionIntent.equals(intentAction)) {
                    teardown();
                } else if (playpausePlayAction.equals(intentAction)) {
                    playPauseVideoPlayback();
                }
            }
        };
        // The same receiver is registered once per action, since each IntentFilter here holds a
        // single action.
        context.registerReceiver(notificationBroadcastReceiver, new IntentFilter(stopActionIntent));
        context.registerReceiver(notificationBroadcastReceiver, new IntentFilter(playpausePlayAction));

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Ends the session in this order: stop the receiver application, drop the channel callbacks,
     * disconnect, hide the notification and reset the route. A session that never started is only
     * disconnected, without a stopped event.
     */
    private void teardown() {
        synchronized (lockMonitor) {
            if (castApiClient != null) {
                if (isApplicationStarted) {
                    // After a suspension the client may be disconnected. The remote cleanup is
                    // then skipped, but the notification and listeners are still handled.
                    if (castApiClient.isConnected()) {
                        try {
                            Cast.CastApi.stopApplication(castApiClient, sessionId);
                        } catch (IllegalStateException exception) {
                            ShareBoxLogger.w(exception, "Failed to stop GoogleCast application while tearing down", exception);
                        }
                        if (authenticationChannel != null) {
                            try {
                                Cast.CastApi.removeMessageReceivedCallbacks(castApiClient, authenticationChannel.getNamespace());
                            } catch (IOException exception) {
                                ShareBoxLogger.e(GoogleCastManager.this, "Error while removing authentication channel", exception);
                            }
                            authenticationChannel = null;
                        }
                        if (slideshowChannel != null) {
                            try {
                                Cast.CastApi.removeMessageReceivedCallbacks(castApiClient, slideshowChannel.getNamespace());
                            } catch (IOException exception) {
                                ShareBoxLogger.e(GoogleCastManager.this, "Error while removing slideshow channel", exception);
                            }
                            slideshowChannel = null;
                        }
                        if (remoteMediaPlayer != null) {
                            try {
                                Cast.CastApi.removeMessageReceivedCallbacks(castApiClient, remoteMediaPlayer.getNamespace());
                            } catch (IOException exception) {
                                ShareBoxLogger.e(GoogleCastManager.this, "Error while removing remote media player", exception);
                            }
                            remoteMediaPlayer = null;
                        }
                        castApiClient.disconnect();
                    }
                    hideGoogleCastNotification();
                    isApplicationStarted = false;
                    // The route id is cleared before the default route is selected. A resulting
                    // onRouteUnselected then finds no matching id and does not call teardown
                    // again.
                    if (selectedRouteId != null) {
                        selectedRouteId = null;
                        selectedCastDevice = null;
                        mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
                    }
                    // Listeners are called later on the handler's thread, outside lockMonitor.
                    handler.post(() -> {
                        for (GoogleCastListener listener : listeners) {
                            listener.onGoogleCastStopped();
                        }
                    });
                } else {
                    castApiClient.disconnect();
                    if (selectedRouteId != null) {
                        selectedRouteId = null;
                        selectedCastDevice = null;
                        mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
                    }
                }
                castApiClient = null;
            }
            // Runs even when no client exists, so every flag returns to its initial state. A
            // remotePlayerStatus of -1 maps back to IDLE.
            isApplicationAuthenticated = false;
            isApplicationAuthenticating = false;
            selectedCastDevice = null;
            selectedRouteId = null;
            isWaitingForReconnect = false;
            sessionId = null;
            currentItemMetadata = null;
            remotePlayerStatus = -1;
        }
    }

    /**
     * Rebuilds the whole view on each call. The thumbnail bitmap is loaded once, cached in
     * currentItemMetadata, and this method is called again when it arrives.
     */
    private void updateNotification() {
        if (currentItemMetadata == null) {
            return;
        }
        final Item item = currentItemMetadata.item;
        final RemoteViews remoteViews = getBaseNotificationView();
        if (!TextUtils.isEmpty(item.name)) {
            remoteViews.setTextViewText(R.id.textViewTitle, item.name);
        }
        if (currentItemMetadata.thumbnailBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.imageViewThumbnail, currentItemMetadata.thumbnailBitmap);
        } else if (!TextUtils.isEmpty(currentItemMetadata.item.thumbnail)) {
            advImageLoader.getNative().loadImage(item.thumbnail, item, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    // The identity check drops a bitmap that finishes loading after the cast item
                    // has changed or the session has ended.
                    if (currentItemMetadata != null && item == currentItemMetadata.item) {
                        currentItemMetadata.thumbnailBitmap = loadedBitmap;
                        updateNotification();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
        if (castMode == CastMode.SLIDESHOW) {
            remoteViews.setViewVisibility(R.id.buttonPlayPause, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.buttonPlayPause, View.VISIBLE);
            // A pause icon is shown while playing, and a play icon otherwise, so the button shows
            // the action it performs.
            if (getVideoPlaybackStatus() == PlaybackStatus.PLAYING) {
                remoteViews.setImageViewResource(R.id.buttonPlayPause, R.drawable.ic_player_pause);
            } else {
                remoteViews.setImageViewResource(R.id.buttonPlayPause, R.drawable.ic_player_play);
            }
        }
        // Requires the notification to have been shown, because notificationBuilder is used
        // without a null check.
        notificationBuilder.setContent(remoteViews);
        notificationBuilder.setContentIntent(currentItemMetadata.pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Groups the cast item, the pending intent for a tap on the notification and the thumbnail
     * once it has loaded.
     */
    private static class ItemMetadata {

        Item item;

        Bitmap thumbnailBitmap;

        PendingIntent pendingIntent;

        private ItemMetadata(Item item, PendingIntent pendingIntent) {
            this.item = item;
            this.pendingIntent = pendingIntent;
        }
    }

    private enum CastMode {
        SLIDESHOW, VIDEO
    }

    /**
     * Registered once in enableCast with discovery requested. Route selection connects, and
     * unselection of the active route tears down.
     */
    private class RouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            ShareBoxLogger.d(GoogleCastManager.this, "onRouteAdded: info=" + info);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            ShareBoxLogger.d(GoogleCastManager.this, "onRouteRemoved: info=" + info);
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteSelected(router, info);
            // Each selection builds and connects a new client, through
            // setupAndConnectGoogleCastClient.
            selectedCastDevice = CastDevice.getFromBundle(info.getExtras());
            selectedRouteId = info.getId();
            ShareBoxLogger.d(GoogleCastManager.this, "onRouteSelected: " + selectedCastDevice);

            setupAndConnectGoogleCastClient();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteUnselected(router, info);
            ShareBoxLogger.d(GoogleCastManager.this, "onRouteUnselected: " + selectedCastDevice);
            // Other routes being unselected are ignored. Nulling the id here before teardown means
            // teardown does not select the default route again.
            if (selectedRouteId != null && info.getId().equals(selectedRouteId)) {
                selectedCastDevice = null;
                selectedRouteId = null;
                teardown();
            }
        }
    }

    /**
     * Incoming auth messages are only logged. The outgoing message is sent in
     * authenticateGoogleCast.
     */
    private class AuthenticationChannel implements Cast.MessageReceivedCallback {

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            ShareBoxLogger.d(GoogleCastManager.this, "Message from auth channel : " + message + " (from " + castDevice + ")");
        }

        public String getNamespace() {
            return NAMESPACE_CAST_AUTH;
        }
    }

    private class SlideshowChannel implements Cast.MessageReceivedCallback {

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            ShareBoxLogger.d(GoogleCastManager.this, "Message from slideshow channel : " + message + " (from " + castDevice + ")");
        }

        public String getNamespace() {
            return NAMESPACE_CAST_SLIDESHOW;
        }
    }

    /**
     * Any failed connection attempt resets the whole session state.
     */
    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            ShareBoxLogger.d(GoogleCastManager.this, "ApiClient connection failed : " + result);
            teardown();
        }
    }

    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle connectionHint) {
            ShareBoxLogger.d(GoogleCastManager.this, "onConnected: " + connectionHint);

            // A connection that follows a suspension resumes the running session. Any other
            // connection launches the receiver application.
            if (isWaitingForReconnect && isApplicationStarted) {
                isWaitingForReconnect = false;
                //check if the application is still running
                if (connectionHint != null && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                    ShareBoxLogger.d(ConnectionCallbacks.this, "onConnected(): App no longer running, so disconnecting");
                    teardown();
                } else {
                    // Channel callbacks are registered again on the reconnected client before
                    // listeners learn of the recovery.
                    connectChannels();
                    notifyConnectionRecovered();
                }
            } else {
                try {
                    // The false argument asks Cast not to relaunch the application if it is
                    // already running on the device.
                    Cast.CastApi.launchApplication(castApiClient, applicationId, false).setResultCallback(
                            this::onApplicationLaunched);
                } catch (Exception exception) {
                    ShareBoxLogger.e(GoogleCastManager.this, "Failed to launch application", exception);
                }
            }
        }

        /**
         * A failed launch, or a client that disconnected meanwhile, tears everything down. On
         * success it creates the channels and player, registers them, shows the notification, and
         * only then marks the session started.
         */
        private void onApplicationLaunched(Cast.ApplicationConnectionResult result) {
            Status status = result.getStatus();
            if (status.isSuccess() && castApiClient.isConnected()) {
                try {
                    synchronized (lockMonitor) {
                        sessionId = result.getSessionId();
                        authenticationChannel = new AuthenticationChannel();
                        slideshowChannel = new SlideshowChannel();
                        remoteMediaPlayer = new RemoteMediaPlayer();
                        // Tracks transitions into and out of PLAYING to start or stop the progress
                        // loop. The notification is refreshed only when the coarse PlaybackStatus
                        // changes, so PLAYING to BUFFERING does not refresh it. Listeners are
                        // notified on every update.
                        remoteMediaPlayer.setOnStatusUpdatedListener(() -> {
                            if (remoteMediaPlayer.getMediaStatus() != null) {
                                ShareBoxLogger.d(GoogleCastManager.this, "Remote media player status : " + remoteMediaPlayer.getMediaStatus().getPlayerState());
                                ShareBoxLogger.d(GoogleCastManager.this, "Remote media player position : " + remoteMediaPlayer.getMediaStatus().getStreamPosition());
                                int newPlayerStatus = remoteMediaPlayer.getMediaStatus().getPlayerState();
                                if (remotePlayerStatus != MediaStatus.PLAYER_STATE_PLAYING && newPlayerStatus == MediaStatus.PLAYER_STATE_PLAYING) {
                                    ShareBoxLogger.d(GoogleCastManager.this, "Start monitoring player progress");
                                    progressHandler.post(notifyProgressRunnable);
                                } else if (remotePlayerStatus == MediaStatus.PLAYER_STATE_PLAYING && newPlayerStatus != MediaStatus.PLAYER_STATE_PLAYING) {
                                    ShareBoxLogger.d(GoogleCastManager.this, "Stop monitoring player progress");
                                    progressHandler.removeCallbacks(notifyProgressRunnable);
                                }
                                // The old status is read before the field is overwritten, so the
                                // comparison below sees both the before and after values.
                                PlaybackStatus currentStatus = getVideoPlaybackStatus();
                                remotePlayerStatus = newPlayerStatus;
                                if (currentStatus != getVideoPlaybackStatus()) {
                                    updateNotification();
                                }
                                ShareBoxLogger.d(GoogleCastManager.this, "Video playback status : " + getVideoPlaybackStatus());
                                notifyVideoPlaybackChanges();
                            }
                        });
                        ShareBoxLogger.d(GoogleCastManager.this, "Application connected : " + sessionId);
                        connectChannels();
                        showGoogleCastNotification();

                        isApplicationStarted = true;
                    }
                    // Listeners are told outside the lock, after isApplicationStarted is true, so
                    // isReadyToCast already holds when they react.
                    notifyGoogleCastReady();
                } catch (IllegalStateException exception) {
                    ShareBoxLogger.e(GoogleCastManager.this, "Error while setting up the Cast Application. Teardown.", exception);
                    teardown();
                }
            } else {
                teardown();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            ShareBoxLogger.d(GoogleCastManager.this, "onConnectionSuspended: " + cause);
            // Casting calls return early until onConnected clears this flag or teardown resets it.
            isWaitingForReconnect = true;
            notifyConnectionLost();
        }
    }

    /**
     * Passed to every client built in setupAndConnectGoogleCastClient. A receiver-side disconnect
     * ends the local session too.
     */
    private Cast.Listener castClientListener = new Cast.Listener() {

        @Override
        public void onApplicationDisconnected(int errorCode) {
            teardown();
        }

        @Override
        public void onVolumeChanged() {
            // Reads the volume only on a connected client. Otherwise it only logs nothing.
            if (castApiClient != null && castApiClient.isConnected()) {
                ShareBoxLogger.d(GoogleCastManager.this, "onVolumeChanged: " + Cast.CastApi.getVolume(castApiClient));
            }
        }

        @Override
        public void onApplicationStatusChanged() {
            if (castApiClient != null && castApiClient.isConnected()) {
                ShareBoxLogger.d(GoogleCastManager.this, "onApplicationStatusChanged: " + Cast.CastApi.getApplicationStatus(castApiClient));
            }
        }
    };

}
