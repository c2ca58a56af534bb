package com.ixlalor.mobile.android.sharebox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.MediaStore;

import com.ixlalor.mobile.android.sharebox.activity.settings.instantupload.SettingsInstantUploadActivity;
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubserver.Store;

/**
 * The background work of a user who is signed in (protection chosen, onboarding done), on a device
 * with Wi-Fi and a camera roll.
 */
public abstract class SignedInTestCase extends ShareBoxTestCase {

    protected CameraRoll cameraRoll;

    /** Signs in, and passes by the home screen as the user does. */
    protected void signIn() throws Exception {
        openHome();
        cameraRoll = Robolectric.setupContentProvider(CameraRoll.class, MediaStore.AUTHORITY);
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** The device's active network goes through this transport. */
    protected void useNetwork(final int transport) {
        final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Turns instant upload on in its settings screen, with the storage permissions granted. */
    protected SettingsInstantUploadActivity switchOnInstantUpload() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        final SettingsInstantUploadActivity screen = start(SettingsInstantUploadActivity.class);
        click(screen, R.id.checkBoxInstantUpload);
        return screen;
    }

    /** Runs the instant upload service that was started, until it stops itself. */
    protected void runInstantUploadUntilStopped() {
        final InstantUploadService service = runStartedService(InstantUploadService.class);
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /** The file of this name in the server's camera folder, or null. */
    protected Store.Entry inCameraUploads(final String name) {
        synchronized (server.store) {
            return server.store.children(server.store.root()).stream().filter(e -> e.name.equals(Store.CAMERA_FOLDER))
                    .flatMap(f -> server.store.children(f).stream()).filter(e -> e.name.equals(name)).findFirst()
                    .orElse(null);
        }
    }
}
