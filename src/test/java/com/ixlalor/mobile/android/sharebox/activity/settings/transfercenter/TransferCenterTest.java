/*
 * Runs the instant upload of two camera roll photos, holds it at its start, then walks from the
 * settings screen to the transfer centre and its list of uploads, cancels the second photo and
 * checks that only the first reaches camera uploads. UploadGate parks the upload thread in onStart
 * until the test releases it, so the screens are opened while both uploads are still pending. The
 * order of calls matters: sign in, add the photos, register the gate, switch instant upload on,
 * and only then run the service.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.SignedInTestCase;
import com.ixlalor.mobile.android.sharebox.activity.settings.BaseSettingsActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.SettingsActivity;
import com.ixlalor.mobile.android.sharebox.manager.InstantUploadManager;
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadService;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

public class TransferCenterTest extends SignedInTestCase {

    /** Tells when the instant upload is about to start, and holds it until released. */
    private static final class UploadGate implements InstantUploadManager.Listener {
        /**
         * Each latch counts one. starting opens when the upload thread reaches onStart, and
         * released lets that thread go on. Once released is at zero, any later onStart returns
         * from await at once.
         */
        final CountDownLatch starting = new CountDownLatch(1), released = new CountDownLatch(1);

        @Override
        public void onStart() {
            starting.countDown();
            try {
                released.await();
            } catch (final InterruptedException e) {
                // Restores the interrupt flag, so the upload thread can still see that it was
                // interrupted after this early return.
                Thread.currentThread().interrupt();
            }
        }

        /**
         * The remaining callbacks do nothing, because only the start of the upload is gated.
         */
        @Override
        public void onFinish(final int total) {
        }

        @Override
        public void onRequireStoragePermission() {
        }

        @Override
        public void onStop() {
        }
    }

    /**
     * Reads a transfer centre row's progress label as plain text, so it can be compared with a
     * formatted string resource.
     */
    private static String progressText(final View row) {
        return ((TextView) row.findViewById(R.id.progressText)).getText().toString();
    }

    @Test
    public void theTransferCentreListsTheUploadsInProgressAndCancelsOne() throws Exception {
        signIn();
        // Two photos give the count of 2 that the badge, the row label and the list below all
        // expect.
        cameraRoll.take("IMG_0001.jpg", "first".getBytes(StandardCharsets.UTF_8));
        cameraRoll.take("IMG_0002.jpg", "second".getBytes(StandardCharsets.UTF_8));
        final UploadGate gate = new UploadGate();
        // The gate must be registered before the service runs, or onStart could pass without being
        // observed.
        app.getInstantUploadManager().addListener(gate);
        switchOnInstantUpload();
        runStartedService(InstantUploadService.class);
        // Returns once the upload thread is parked inside onStart.
        waitUntil(() -> gate.starting.getCount() == 0);
        final SettingsTransferCenterServiceActivity items;
        synchronized (server.store) { // the server answers nothing while the user looks at the uploads
            // Releases the upload while this block still holds the store's monitor.
            gate.released.countDown();
            // Waits for the manager to report 2, the figure that the badge and the row label must
            // then show.
            waitUntil(() -> app.getInstantUploadManager().progress() == 2);

            final SettingsActivity settings = start(SettingsActivity.class);
            final View button = settings.findViewById(R.id.buttonTransferCenter);
            assertEquals("2", ((TextView) button.findViewById(R.id.badge)).getText().toString());
            click(settings, R.id.buttonTransferCenter);
            // The click only records the intent. start builds the transfer centre activity from
            // that recorded intent.
            final SettingsTransferCenterActivity centre = start(SettingsTransferCenterActivity.class,
                    shadowOf(settings).getNextStartedActivity());
            final View row = centre.findViewById(R.id.instantupload);
            assertTrue(row.isShown());
            assertEquals(centre.getString(R.string.TRANSFER_CENTER_REMAINING_PHOTO, 2), progressText(row));

            // Clicking the row records an intent for the list of instant upload items, titled with
            // the INSTANT_UPLOAD string.
            row.performClick();
            final Intent open = shadowOf(centre).getNextStartedActivity();
            assertEquals(R.string.INSTANT_UPLOAD, open.getIntExtra(BaseSettingsActivity.EXTRA_TITLE, 0));
            items = start(SettingsTransferCenterServiceActivity.class, open);
            final ListView list = items.findViewById(R.id.list);
            // populateItems makes the ListView create its child rows, so getChildAt can return
            // them.
            shadowOf(list).populateItems();
            assertEquals(2, list.getChildCount());
            assertEquals("IMG_0002.jpg", ((TextView) list.getChildAt(1).findViewById(R.id.textViewName)).getText().toString());
            // Index 1 is the row that was just checked to show IMG_0002.jpg.
            list.getChildAt(1).findViewById(R.id.buttonCancel).performClick();
            // The service is run again after the cancel, so that the cancel is carried out.
            runStartedService(InstantUploadService.class);
            // An adapter count of 1 shows that the cancelled item has left the list.
            waitUntil(() -> list.getAdapter().getCount() == 1);
        }
        // Outside the block the server can answer again. The test waits both for the first photo
        // to arrive and for the items screen to finish.
        waitUntil(() -> inCameraUploads("IMG_0001.jpg") != null && items.isFinishing());
        assertNull(inCameraUploads("IMG_0002.jpg"));
    }
}
