/*
 * Tests instant upload from the fake camera roll to the server's camera uploads folder. Switching
 * it on schedules job 234 on an unmetered network. Running the upload service sends the photo,
 * records its path and date, and posts notification 25. A cellular network or a low battery holds
 * the upload back until the job runs again under better conditions. A denied storage permission
 * stops it and posts notification 26, which opens the main screen asking for that permission. Two
 * more tests check that a photo matching an already listed server file stays one item, and that
 * switching off and on again does not re-send a photo.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.CameraRoll;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.SignedInTestCase;
import com.ixlalor.mobile.android.sharebox.activity.file.fragment.FilesTestCase;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile;
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadJobService;
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

public class InstantUploadTest extends SignedInTestCase {

    /**
     * Upload checks compare the server file's bytes with this array.
     */
    private static final byte[] PHOTO = "a photo from the camera".getBytes(StandardCharsets.UTF_8);

    @Test
    public void switchingOnUploadsTheCameraPhotosToCameraUploads() throws Exception {
        signIn();
        cameraRoll.take("IMG_0001.jpg", PHOTO);
        switchOnInstantUpload();
        final JobInfo job = shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(234);
        // The job built by switching on asks for an unmetered network.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        // Running the started service by hand stands in for the system starting it.
        runStartedService(InstantUploadService.class);
        waitUntil(() -> inCameraUploads("IMG_0001.jpg") != null);
        assertArrayEquals(PHOTO, inCameraUploads("IMG_0001.jpg").data);
        final NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitUntil(() -> shadowOf(notifications).getNotification(25) != null);
    }

    @Test
    public void theUploadRecordKeepsThePhotosDate() throws Exception {
        signIn();
        final File photo = cameraRoll.take("IMG_0001.jpg", PHOTO);
        switchOnInstantUpload();
        runInstantUploadUntilStopped();
        assertNotNull(inCameraUploads("IMG_0001.jpg"));
        final InstantUploadFile record = app.getModelDatabaseService().getInstantUploadFiles().get(0);
        assertEquals(photo.getAbsolutePath(), record.path);
        // Both times are cut to whole seconds, so 12,345 ms and 12,000 ms both give 12 and a
        // record kept at second precision still matches.
        assertEquals(photo.lastModified() / 1000, record.date.getTime() / 1000);
    }

    @Test
    public void wifiOnlyUploadWaitsForWifi() throws Exception {
        signIn();
        // On cellular the upload must hold the photo back.
        useNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
        cameraRoll.take("IMG_0001.jpg", PHOTO);
        switchOnInstantUpload();
        runInstantUploadUntilStopped();
        assertNull(inCameraUploads("IMG_0001.jpg"));
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI);
        // After the move to Wi-Fi, running the job sends the waiting photo.
        runTheScheduledJob();
        assertNotNull(inCameraUploads("IMG_0001.jpg"));
    }

    @Test
    public void noUploadWhileTheBatteryIsLow() throws Exception {
        signIn();
        // Level 15 of 100 keeps the photo back; 80 later lets the job send it.
        batteryAt(15);
        cameraRoll.take("IMG_0001.jpg", PHOTO);
        switchOnInstantUpload();
        runInstantUploadUntilStopped();
        assertNull(inCameraUploads("IMG_0001.jpg"));
        batteryAt(80);
        runTheScheduledJob();
        assertNotNull(inCameraUploads("IMG_0001.jpg"));
    }

    @Test
    public void aPhotoSentUnderTheNameOfAListedFileIsListedOnce() throws Exception {
        // A file with the photo's name but other bytes already sits in the server's camera folder.
        server.store.putFile(Store.CAMERA_FOLDER + "/IMG_0001.jpg", "a photo from the former phone");
        final MainActivity main = openHome();
        // The user opens the camera folder, so its file is known on the device.
        final ListView list = main.findViewById(R.id.listViewItems);
        final int row = FilesTestCase.waitForRow(main, Store.CAMERA_FOLDER);
        // Opening the camera folder stores its listing locally, giving the folder one item.
        list.performItemClick(null, row, row);
        final int folderId = inCameraUploads("IMG_0001.jpg").parentId;
        waitUntilLater(() -> app.getModelDatabaseService().getItems(folderId).size() == 1);
        // A new camera roll provider is set up under the media authority, replacing the test's
        // earlier one.
        cameraRoll = Robolectric.setupContentProvider(CameraRoll.class, MediaStore.AUTHORITY);
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI);

        cameraRoll.take("IMG_0001.jpg", PHOTO);
        switchOnInstantUpload();
        runInstantUploadUntilStopped();
        // The server file now holds the new photo's bytes, and the folder still has exactly one
        // local item.
        assertArrayEquals(PHOTO, inCameraUploads("IMG_0001.jpg").data);
        assertEquals(1, app.getModelDatabaseService().getItems(folderId).size());
    }

    /** The battery level the system reports from now on. */
    private void batteryAt(final int percent) {
        // Level over scale gives the percent, so 15 with scale 100 is 15%; the sticky broadcast
        // stays for later readers of ACTION_BATTERY_CHANGED.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** What the system does once the job's constraints hold: it runs the job, which starts the upload. */
    private void runTheScheduledJob() {
        // onStartJob gets null parameters, then the upload service it starts is run until it
        // stops.
        Robolectric.buildService(InstantUploadJobService.class).create().get().onStartJob(null);
        runInstantUploadUntilStopped();
    }

    @Test
    public void withoutTheStoragePermissionANotificationAsksForIt() throws Exception {
        signIn();
        cameraRoll.take("IMG_0001.jpg", PHOTO);
        switchOnInstantUpload();
        // The permission is denied after switching on, so the upload run finds it missing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        runInstantUploadUntilStopped();
        assertNull(inCameraUploads("IMG_0001.jpg"));
        final Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(26);
        final Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent must carry EXTRA_SHOULD_REQUIRE_STORAGE_PERMISSION set to
        // true.
        assertTrue(open.getBooleanExtra(MainActivity.EXTRA_SHOULD_REQUIRE_STORAGE_PERMISSION, false));
    }

    @Test
    public void aPhotoOnTheServerIsNotSentAgainAfterSwitchingOffAndOn() throws Exception {
        signIn();
        cameraRoll.take("IMG_0001.jpg", PHOTO);
        final SettingsInstantUploadActivity screen = switchOnInstantUpload();
        runInstantUploadUntilStopped();
        assertNotNull(inCameraUploads("IMG_0001.jpg"));
        // This click switches the upload off, the service run below handles the stop, and the next
        // click switches it on again.
        click(screen, R.id.checkBoxInstantUpload);
        runStartedService(InstantUploadService.class); // the stop
        click(screen, R.id.checkBoxInstantUpload);
        runInstantUploadUntilStopped();
        synchronized (server.store) {
            // The server file must have no extra versions, so the photo was not sent again after
            // switching back on.
            assertFalse(server.store.hasVersions(inCameraUploads("IMG_0001.jpg")));
        }
    }
}
