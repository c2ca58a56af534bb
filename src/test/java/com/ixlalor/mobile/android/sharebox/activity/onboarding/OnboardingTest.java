/*
 * Runs the first-login onboarding with storage permissions granted and battery optimizations
 * ignored. It answers the four onboarding steps positively and checks the settings and scheduled
 * jobs they leave behind. The main screen, started with the protected login intent, must open
 * onboarding, and onboarding must return to the main screen once finished.
 */
package com.ixlalor.mobile.android.sharebox.activity.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.preference.PreferenceManager;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;

public class OnboardingTest extends ShareBoxTestCase {

    @Test
    public void firstLoginOnboardingTurnsOnInstantUploadAndCleanUp() throws Exception {
        // Permissions and the battery exemption are set before the login, so onboarding starts
        // with both already in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        final MainActivity main = start(MainActivity.class, logInWithProtection());
        final Intent next = waitForStartedActivity(main);
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());

        final Activity onboarding = start(OnboardingActivity.class, next);
        // Each tap on the same positive button moves the one onboarding activity to its next step,
        // in the order given by the trailing notes.
        click(onboarding, R.id.buttonPositive); // automatic upload: yes
        click(onboarding, R.id.buttonPositive); // on WiFi only
        click(onboarding, R.id.buttonPositive); // automatic clean-up: yes
        click(onboarding, R.id.buttonPositive); // start
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(onboarding).getComponent().getClassName());

        assertTrue(app.preferencesService.instantUpload());
        assertTrue(app.preferencesService.instantUploadWifi());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.key_instant_delete_enabled), false));
        assertTrue(app.preferencesService.hasFinishedOnboarding());
        final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // These are the same job ids that the instant upload and instant delete tests look up.
        assertNotNull(jobs.getPendingJob(234));
        assertNotNull(jobs.getPendingJob(235));
    }
}
