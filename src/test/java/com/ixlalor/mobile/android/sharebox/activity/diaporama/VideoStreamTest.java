/*
 * Checks video playback through ExoPlayer in VideoStreamActivity. Tapping a video page's play
 * button opens the player on the item's stream URL at the local server, and the stream plays to
 * its end without error. A stream deleted from the server after the list was loaded shows the
 * error view and hides the progress bar. soundOnly builds the one-second WAV that stands in for
 * the video file.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixlalor.mobile.android.sharebox.MediaTestCase;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class VideoStreamTest extends MediaTestCase {

    @Test
    public void playButtonStreamsTheVideoWithTheUserCredentials() throws Exception {
        server.store.putFile("Movies/clip.mp4", soundOnly());
        final MainActivity main = openHome();
        final GridView grid = openFirstAlbum(main, 1);
        final Item video = (Item) grid.getAdapter().getItem(0);
        grid.getChildAt(0).performClick();
        final DiaporamaActivity slideshow = start(DiaporamaActivity.class, waitForStartedActivity(main));
        final ViewPager pager = slideshow.findViewById(R.id.viewPagerDiapo);
        // The pager must hold its single page before the play button inside that page can be
        // tapped.
        waitUntil(() -> pager.getChildCount() == 1);

        pager.getChildAt(0).findViewById(R.id.buttonPlay).performClick();
        final Intent intent = waitForStartedActivity(slideshow);
        assertEquals(VideoStreamActivity.class.getName(), intent.getComponent().getClassName());
        final VideoStreamActivity stream = start(VideoStreamActivity.class, intent);
        final Player player = ((PlayerView) stream.findViewById(R.id.videoView)).getPlayer();
        // The player's URL is the server's REST base followed by the item's stream path.
        assertEquals("https://localhost:443/rest/" + video.stream,
                player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The server answers the stream only to the user's access token.
        final View error = stream.findViewById(R.id.imageViewError);
        // Waiting for either the end or the error view keeps the wait from hanging when playback
        // fails; the assertions below tell the two cases apart.
        waitUntilLater(() -> player.getPlaybackState() == Player.STATE_ENDED || error.getVisibility() == View.VISIBLE);
        assertNull(player.getPlayerError());
        // 1000 ms is the full clip: 8000 samples at 8000 Hz last one second.
        assertEquals(1000, player.getCurrentPosition());
    }

    @Test
    public void aStreamTheServerNoLongerHasShowsTheErrorView() throws Exception {
        final int id = server.store.putFile("Movies/clip.mp4", soundOnly()).id;
        final GridView grid = openFirstAlbum(openHome(), 1);
        // The file is deleted after the grid has loaded, so the app still has the item while the
        // server no longer has its stream.
        server.store.delete(List.of(id));

        // The activity is opened directly with EXTRA_ITEM, without going through the slideshow.
        final VideoStreamActivity stream = start(VideoStreamActivity.class,
                new Intent(app, VideoStreamActivity.class).putExtra(VideoStreamActivity.EXTRA_ITEM, (Item) grid.getAdapter().getItem(0)));
        final View error = stream.findViewById(R.id.imageViewError);
        waitUntilLater(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, stream.findViewById(R.id.progressBar).getVisibility());
    }

    /**
     * One second of silence, 8 kHz 16-bit mono PCM in a WAV container: the player finds the
     * format by its content, and PCM needs no decoder, of which Robolectric has none.
     */
    private static byte[] soundOnly() {
        final int samples = 8000;
        // The buffer holds a 44-byte header plus 8000 two-byte samples, 16044 bytes in all. The
        // sample bytes are never written, so they stay zero, which is silence.
        final ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: 36 + 16000 = 16036, the file size
        // minus 8.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        // A 16-byte format chunk: format 1 (PCM), 1 channel, 8000 Hz, a byte rate of 16000 (8000 ×
        // 2), a block size of 2 and 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        // The data chunk holds 16000 bytes, one second at 16000 bytes per second.
        b.put("data".getBytes()).putInt(samples * 2);
        return b.array();
    }
}
