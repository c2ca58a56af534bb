/*
 * Checks two developer actions. Clearing fingerprints must remove only this device's set on the
 * stub server, keyed by device ID and model as the app sends them. Exporting must copy every .db
 * file in the databases directory to external storage and report the count in a toast.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.SignedInTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;

public class SettingsDeveloperTest extends SignedInTestCase {

    @Test
    public void clearFingerprintsDeletesThisDevicesCameraFingerprintsOnTheServer() throws Exception {
        signIn();
        final String device = app.getAdvHttpRequester().getDeviceID() + ";" + Build.MODEL; // its X-DeviceId
        synchronized (server.store) {
            // Two devices get one fingerprint each; only the first device's key must disappear.
            server.store.deviceFingerprints(device).add("c2hhMQ==");
            server.store.deviceFingerprints("other-device").add("b3RoZXI=");
        }
        final SettingsDeveloperActivity developer = start(SettingsDeveloperActivity.class);
        click(developer, R.id.buttonClearFingerprints);
        waitUntil(() -> {
            synchronized (server.store) {
                return !server.store.fingerprints.containsKey(device);
            }
        });
        assertEquals(Set.of("b3RoZXI="), server.store.fingerprints.get("other-device"));
    }

    @Test
    public void exportCopiesTheDatabasesToExternalStorage() throws Exception {
        signIn();
        // The parent of any database path is the databases directory, so the name passed in does
        // not matter.
        final File databases = app.getDatabasePath("x").getParentFile();
        final String[] dbs = databases.list((dir, name) -> name.endsWith(".db"));
        assertTrue(dbs.length > 0);
        final SettingsDeveloperActivity developer = start(SettingsDeveloperActivity.class);
        click(developer, R.id.buttonExportDbs);
        for (final String db : dbs) {
            assertTrue(db, new File(Environment.getExternalStorageDirectory(), db).exists());
        }
        // For example, three databases give the toast "3 files copied".
        assertEquals(dbs.length + " files copied", ShadowToast.getTextOfLatestToast());
    }
}
