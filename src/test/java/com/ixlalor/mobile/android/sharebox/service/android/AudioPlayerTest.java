package com.ixlalor.mobile.android.sharebox.service.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.Store;

public class AudioPlayerTest extends ShareBoxTestCase {

    @Test
    public void tappingASongPlaysItsStreamInTheForegroundService() throws Exception {
        final Store.Entry song = server.store.putFile("song.mp3", "ID3 not really music");
        server.store.putFile("readme.txt", "text");
        // Robolectric's MediaPlayer plays nothing; it needs to be told how long the media lasts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        final AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(mediaPlayer));
        final MainActivity main = openHome();
        final ListView list = main.findViewById(R.id.listViewItems);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        int position = 0;
        while (!"song.mp3".equals(((Item) list.getAdapter().getItem(position)).name)) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        Intent play;
        do {
            play = shadowOf(app).getNextStartedService();
        } while (play != null && !PlayerAudioService.ACTION_PLAY.equals(play.getAction()));
        assertNotNull(play);
        final PlayerAudioService service = Robolectric.buildService(PlayerAudioService.class, play).create()
                .startCommand(0, 1).get();

        waitUntil(() -> player.get() != null && player.get().isPlaying());
        final String url = "https://localhost:443/rest/stream/" + song.id + "/stream_" + song.sha1.substring(0, 8)
                + ".mp3";
        assertEquals(DataSource.toDataSource(url), shadowOf(player.get()).getDataSource());
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        final View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("song.mp3", ((TextView) view.findViewById(R.id.trackname)).getText().toString());

        service.onStartCommand(
                new Intent(app, PlayerAudioService.class).setAction(PlayerAudioService.ACTION_PLAY_PAUSE), 0, 2);
        assertFalse(player.get().isPlaying());
    }
}
