package com.ixlalor.mobile.android.sharebox.activity.settings.instantupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.settings.SettingsTestCase;
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadService;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import stubserver.Store;

public class InstantUploadTest extends SettingsTestCase {

    private static final byte[] PHOTO = "a photo from the camera".getBytes(StandardCharsets.UTF_8);

    /** The file in the server's camera folder, or null. */
    private Store.Entry uploaded(final String name) {
        synchronized (server.store) {
            return server.store.children(server.store.root()).stream().filter(e -> e.name.equals(Store.CAMERA_FOLDER))
                    .flatMap(f -> server.store.children(f).stream()).filter(e -> e.name.equals(name)).findFirst()
                    .orElse(null);
        }
    }

    /** Turns instant upload on in its settings screen, with the storage permissions granted. */
    private SettingsInstantUploadActivity switchOn() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        final SettingsInstantUploadActivity screen = start(SettingsInstantUploadActivity.class);
        click(screen, R.id.checkBoxInstantUpload);
        return screen;
    }

    /** Runs the upload service the switch started, until it stops itself. */
    private void runUntilStopped() {
        final InstantUploadService service = runStartedService(InstantUploadService.class);
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void switchingOnUploadsTheCameraPhotosToCameraUploads() throws Exception {
        signIn();
        cameraRoll.take("IMG_0001.jpg", PHOTO);
        switchOn();
        final JobInfo job = shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(234);
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        runStartedService(InstantUploadService.class);
        waitUntil(() -> uploaded("IMG_0001.jpg") != null);
        assertArrayEquals(PHOTO, uploaded("IMG_0001.jpg").data);
        final NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitUntil(() -> shadowOf(notifications).getNotification(25) != null);
    }

    @Test
    public void wifiOnlyUploadWaitsForWifi() throws Exception {
        signIn();
        useNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
        cameraRoll.take("IMG_0001.jpg", PHOTO);
        switchOn();
        runUntilStopped();
        assertNull(uploaded("IMG_0001.jpg"));
    }

    @Test
    public void noUploadWhileTheBatteryIsLow() throws Exception {
        signIn();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        cameraRoll.take("IMG_0001.jpg", PHOTO);
        switchOn();
        runUntilStopped();
        assertNull(uploaded("IMG_0001.jpg"));
    }

    @Test
    public void aPhotoOnTheServerIsNotSentAgainAfterSwitchingOffAndOn() throws Exception {
        signIn();
        cameraRoll.take("IMG_0001.jpg", PHOTO);
        final SettingsInstantUploadActivity screen = switchOn();
        runUntilStopped();
        assertNotNull(uploaded("IMG_0001.jpg"));
        click(screen, R.id.checkBoxInstantUpload);
        runStartedService(InstantUploadService.class); // the stop
        click(screen, R.id.checkBoxInstantUpload);
        runUntilStopped();
        synchronized (server.store) {
            assertFalse(server.store.hasVersions(uploaded("IMG_0001.jpg")));
        }
    }
}
