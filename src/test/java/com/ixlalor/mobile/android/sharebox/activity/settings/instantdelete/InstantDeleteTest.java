/*
 * Tests the free up space screen on top of a real instant upload run. A video with a chosen age is
 * taken on the fake camera roll and uploaded before the clean-now preference is tapped. An old
 * video leads to a confirmation naming its size and a trash request for its media URI, which the
 * camera roll accepts. The local file and its UPLOADED record then go, while the server copy
 * stays. A recent video leads to the empty message instead.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.format.Formatter;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.SignedInTestCase;
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class InstantDeleteTest extends SignedInTestCase {

    private static final byte[] VIDEO = "a video from the camera".getBytes(StandardCharsets.UTF_8);
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** A video taken so many days ago, uploaded by instant upload. */
    private File uploadedVideo(final int age) throws Exception {
        final File video = cameraRoll.take("VID_0001.mp4", VIDEO);
        // Moves the file's time back by the given days; 40 days is 3,456,000,000 ms, beyond int
        // range, which is why DAY is a long.
        assertTrue(video.setLastModified(System.currentTimeMillis() - age * DAY));
        switchOnInstantUpload();
        // The upload completes before the screen opens, so the video is already an uploaded
        // record.
        runInstantUploadUntilStopped();
        assertNotNull(inCameraUploads("VID_0001.mp4"));
        return video;
    }

    /** Opens the free up space screen and taps the preference of this key. */
    private static InstantDeleteSettingsActivity openAndTap(final int keyId) {
        final InstantDeleteSettingsActivity screen = start(InstantDeleteSettingsActivity.class);
        // The preference fragment is the one placed in the activity's content view.
        final PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        fragment.findPreference(screen.getString(keyId)).performClick();
        return screen;
    }

    @Test
    public void cleanNowTrashesTheUploadedVideosOlderThanAMonth() throws Exception {
        signIn();
        final File video = uploadedVideo(40);
        // The dialog shown before the tap is kept, so the wait below can tell the new one apart.
        final Dialog before = ShadowDialog.getLatestDialog();
        final InstantDeleteSettingsActivity screen = openAndTap(R.string.key_clean_storage_now);
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        // The positive button names the space to free; VIDEO is 23 bytes, so the label carries
        // that size formatted.
        assertEquals(screen.getString(R.string.free_up_space_confirm_positive, Formatter.formatFileSize(screen, VIDEO.length)),
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm();

        waitUntil(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        final ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        // acceptTrashRequest returns the URIs the app asked to trash, which must be exactly the
        // video's media URI.
        assertEquals(List.of(ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"),
                cameraRoll.idOf(video))), cameraRoll.acceptTrashRequest());
        // Dispatching RESULT_OK to the pending request stands in for the user accepting the system
        // trash prompt.
        screen.getActivityResultRegistry().dispatchResult(request.requestCode, Activity.RESULT_OK, new Intent());
        waitForText(screen, screen.getString(R.string.free_up_space_success));
        assertFalse(video.exists());
        // Once the video is trashed, no record stays in the UPLOADED status.
        assertTrue(app.getModelDatabaseService().getInstantUploadFilesByStatus(InstantUploadFile.Status.UPLOADED).isEmpty());
        // Only the device copy goes; the file in camera uploads stays on the server.
        assertNotNull(inCameraUploads("VID_0001.mp4"));
    }

    @Test
    public void aRecentVideoIsKept() throws Exception {
        signIn();
        // At three days old the video is not offered, so the screen reports nothing to free.
        final File video = uploadedVideo(3);
        final InstantDeleteSettingsActivity screen = openAndTap(R.string.key_clean_storage_now);
        waitForText(screen, screen.getString(R.string.free_up_space_empty));
        assertTrue(video.exists());
    }

    @Test
    public void theSwitchSchedulesTheCleaningJob() throws Exception {
        signIn();
        openAndTap(R.string.key_instant_delete_enabled);
        assertNotNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(235));
    }
}
