/*
 * Robolectric tests of audio playback from the file list, run against the local server's store.
 * Each test puts files into the store, taps one in the activity that openHome gives, starts the
 * player service and then checks the shadowed MediaPlayer. The media info provider and create
 * listener are static ShadowMediaPlayer settings, so they are set before any tap. This way every
 * player the service builds has a 3000 ms duration and lands in an AtomicReference, which the
 * waits and assertions then read.
 */
package com.ixlalor.mobile.android.sharebox.service.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.file.fragment.FilesTestCase;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.Store;

public class AudioPlayerTest extends FilesTestCase {

    @Test
    public void tappingASongPlaysItsStreamInTheForegroundService() throws Exception {
        final Store.Entry song = server.store.putFile("song.mp3", "ID3 not really music");
        server.store.putFile("readme.txt", "text");
        // Robolectric's MediaPlayer plays nothing; it needs to be told how long the media lasts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Holds the most recently created player, so later checks always look at the newest one.
        final AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(mediaPlayer));
        tap(openHome(), "song.mp3");
        final PlayerAudioService service = runStartedService(PlayerAudioService.class);

        waitUntil(() -> player.get() != null && player.get().isPlaying());
        // Expected stream address: the item id and the first 8 hex digits of its SHA-1; for id 5
        // and a SHA-1 starting a1b2c3d4 this is .../stream/5/stream_a1b2c3d4.mp3.
        final String url = "https://localhost:443/rest/stream/" + song.id + "/stream_" + song.sha1.substring(0, 8)
                + ".mp3";
        assertEquals(DataSource.toDataSource(url), shadowOf(player.get()).getDataSource());
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification layout is held as RemoteViews; applying it builds a real view tree
        // whose track name can be read.
        final View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("song.mp3", ((TextView) view.findViewById(R.id.trackname)).getText().toString());

        service.onStartCommand(
                new Intent(app, PlayerAudioService.class).setAction(PlayerAudioService.ACTION_PLAY_PAUSE), 0, 2);
        assertFalse(player.get().isPlaying());
    }

    @Test
    public void aSongThatCannotBeOpenedDoesNotStopTheNextOneFromPlaying() throws Exception {
        final Store.Entry broken = server.store.putFile("broken.mp3", "not music at all");
        server.store.putFile("song.mp3", "ID3 not really music");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Opening the broken file's stream address now throws IOException, so the first track
        // fails while the second one opens normally.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://localhost:443/rest/stream/" + broken.id
                + "/stream_" + broken.sha1.substring(0, 8) + ".mp3"), new IOException("unreadable"));
        final AtomicReference<MediaPlayer> player = new AtomicReference<>();
        // A real player throws when a released one is used again; Robolectric's only does when told to.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            player.set(mediaPlayer);
        });
        final MainActivity main = openHome();
        tap(main, "broken.mp3");
        final PlayerAudioService service = runStartedService(PlayerAudioService.class);

        tap(main, "song.mp3");
        // The second tap's start intent is passed by hand to the service instance the first tap
        // created.
        service.onStartCommand(waitForStartedService(PlayerAudioService.class), 0, 2);
        // Under EMULATE, using a player left in an invalid state by the failed file would throw,
        // so reaching playing shows that the next song got a usable player.
        waitUntil(() -> player.get().isPlaying());
    }
}
