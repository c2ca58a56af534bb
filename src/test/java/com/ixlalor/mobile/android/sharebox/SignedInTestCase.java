package com.ixlalor.mobile.android.sharebox.activity.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.MediaStore;

import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;

import com.ixlalor.mobile.android.sharebox.model.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The settings screens and the background work they start, for a user who is signed in (protection
 * chosen, onboarding done), on a device with Wi-Fi and a camera roll.
 */
public abstract class SettingsTestCase extends ShareBoxTestCase {

    protected CameraRoll cameraRoll;

    protected void signIn() throws Exception {
        server.store.account.securityType = "AUTO";
        logIn();
        app.preferencesService.putHasFinishedOnboarding(true);
        cameraRoll = Robolectric.setupContentProvider(CameraRoll.class, MediaStore.AUTHORITY);
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * The database helper is kept in a static field that outlives the application of a test: it is
     * closed and dropped so that the next test starts with an empty database.
     */
    @After
    public void closeDatabase() {
        OpenHelperManager.getHelper(app, DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    /** The device's active network goes through this transport. */
    protected void useNetwork(final int transport) {
        final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Does what the system does with the next pending start request of this service: creates it and runs the command. */
    protected <S extends Service> S runStartedService(final Class<S> serviceClass) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(serviceClass.getSimpleName() + " was not started", intent);
        } while (!serviceClass.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
    }
}
