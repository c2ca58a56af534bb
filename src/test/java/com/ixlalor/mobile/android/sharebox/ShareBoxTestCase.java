package com.ixlalor.mobile.android.sharebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.gallerysync.GallerySyncService;
import com.ixlalor.mobile.android.sharebox.model.db.DatabaseHelper;
import com.ixlalor.mobile.android.sharebox.note.sync.NotesSyncService;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the server replacement (stubs/server), started on this
 * machine at the address the app's settings name (https://localhost:443).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShareBoxTestCase {

    protected StubServer server;
    protected ShareBoxApplication app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(443);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        app = (ShareBoxApplication) RuntimeEnvironment.getApplication();
        installBrowser();
    }

    /**
     * Stops the server. What a process keeps in static fields outlives the application of a test:
     * the database helper is closed and dropped so that the next test starts with an empty
     * database, the sync adapters go with the application they were made for, and
     * FileProvider forgets the directories of this test.
     */
    @After
    public void stopServer() {
        server.stop();
        OpenHelperManager.getHelper(app, DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
        ReflectionHelpers.setStaticField(GallerySyncService.class, "sSyncAdapter", null);
        ReflectionHelpers.setStaticField(NotesSyncService.class, "sSyncAdapter", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // A snackbar of this test's screens would otherwise hold back the next test's.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    /** A browser, so that the login can open its page (the device has one). */
    private void installBrowser() throws Exception {
        final PackageInfo browser = new PackageInfo();
        browser.packageName = "test.browser";
        browser.signatures = new Signature[] {new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        installActivity(browser.packageName, filter);
    }

    /** Another app of the device, with an activity that takes the intents of the filter. */
    protected void installActivity(final String packageName, final IntentFilter filter) throws Exception {
        final ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.exported = true;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
    }

    /** Runs the main looper, where the app's background work posts its results, until the condition holds. */
    protected static void waitUntil(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (final InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Like waitUntil, also letting the main looper's clock run, for what the app posts with a delay. */
    protected static void waitUntilLater(final BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Runs what the app has posted to the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent waitForStartedActivity(final Activity activity) {
        final ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** The next screen the activity started for a result. */
    protected static ShadowActivity.IntentForResult lastRequest(final Activity activity) {
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        return request;
    }

    /** Hands the result of the finished screen back to the activity that started it with this intent. */
    protected static void returnResult(final Activity activity, final Intent request, final Activity finished) {
        waitUntil(finished::isFinishing);
        shadowOf(activity).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The saved state as the system hands it back after killing the process: through a parcel. */
    protected static Bundle afterProcessDeath(final Bundle state) {
        final Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        final Bundle restored = parcel.readBundle(ShareBoxTestCase.class.getClassLoader());
        parcel.recycle();
        return restored;
    }

    /**
     * Waits until the app starts this service, and returns the intent it was started with (the
     * starts of other services on the way are passed over).
     */
    protected Intent waitForStartedService(final Class<? extends Service> service) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> {
            for (Intent next; started[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (service.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Does what the system does with the app's next start of this service: creates it and runs the command. */
    protected <S extends Service> S runStartedService(final Class<S> service) {
        return Robolectric.buildService(service, waitForStartedService(service)).create().startCommand(0, 1).get();
    }

    protected static <A extends Activity> A start(final Class<A> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    protected static <A extends Activity> A start(final Class<A> activityClass, final Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static void click(final Activity activity, final int viewId) {
        final View view = activity.findViewById(viewId);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** Taps the main button of the app's last confirmation dialog. */
    protected static void confirm() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The message of the app's last dialog. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Every view of this type below the root, the root included. */
    protected static <V extends View> List<V> find(final View root, final Class<V> type) {
        final List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The shown text view below the root that has this text (a snackbar, a list row, a button...), or null. */
    protected static TextView find(final View root, final CharSequence text) {
        return find(root, TextView.class).stream()
                .filter(view -> view.isShown() && text.toString().equals(view.getText().toString()))
                .findFirst().orElse(null);
    }

    protected static boolean shows(final View root, final CharSequence text) {
        return find(root, text) != null;
    }

    /** Waits until the activity's screen shows the text. */
    protected static void waitForText(final Activity activity, final CharSequence text) {
        waitUntil(() -> shows(activity.getWindow().getDecorView(), text));
    }

    /** Waits until the app has shown a toast with this text. */
    protected static void waitForToast(final String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    /**
     * Logs in as the user does: the login screen opens the server's authorization page in the
     * browser, which comes back to the app with a code.
     *
     * @return the login screen, which has the browser's answer
     */
    protected AppCompatActivity logInThroughBrowser() throws Exception {
        final AppCompatActivity login = start(DisconnectedHomeActivity.class);
        click(login, R.id.connect_button);
        final ShadowActivity.IntentForResult browserRequest = lastRequest(login);
        shadowOf(login).getNextStartedActivity();
        final AuthorizationRequest request =
                AuthorizationRequest.jsonDeserialize(browserRequest.intent.getStringExtra("authRequest"));
        final AuthorizationResponse response =
                new AuthorizationResponse.Builder(request).fromUri(browse(request.toUri())).build();
        shadowOf(login).receiveResult(browserRequest.intent, Activity.RESULT_OK, response.toIntent());
        return login;
    }

    /**
     * Logs in as the user does.
     *
     * @return the screen the login screen opens next
     */
    protected Intent logIn() throws Exception {
        return waitForStartedActivity(logInThroughBrowser());
    }

    /** Logs in to an account whose protection is already chosen (AUTO); returns the home screen's intent. */
    protected Intent logInWithProtection() throws Exception {
        server.store.account.securityType = "AUTO";
        final Intent next = logIn();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Logs in to an account whose protection is already chosen, past the onboarding, and opens
     * the home screen on the files section.
     */
    protected MainActivity openHome() throws Exception {
        final Intent next = logInWithProtection();
        app.preferencesService.putHasFinishedOnboarding(true);
        final MainActivity main = start(MainActivity.class, next);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragments) != null);
        return main;
    }

    /** What the browser does with the authorization page: it follows it to the app's redirect. */
    protected static Uri browse(final Uri page) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            return Uri.parse(connection.getHeaderField("Location"));
        } finally {
            connection.disconnect();
        }
    }
}
