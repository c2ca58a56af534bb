package com.ixlalor.mobile.android.sharebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.gallerysync.GallerySyncService;
import com.ixlalor.mobile.android.sharebox.model.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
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
     * database, the gallery sync adapter goes with the application it was made for, and
     * FileProvider forgets the directories of this test.
     */
    @After
    public void stopServer() {
        server.stop();
        OpenHelperManager.getHelper(app, DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
        ReflectionHelpers.setStaticField(GallerySyncService.class, "sSyncAdapter", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** A browser, so that the login can open its page (the device has one). */
    private void installBrowser() {
        final PackageInfo browser = new PackageInfo();
        browser.packageName = "test.browser";
        browser.signatures = new Signature[] {new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        final ComponentName component = new ComponentName("test.browser", "test.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Runs the main looper, where the app's background work posts its results, until the condition holds. */
    protected static void waitUntil(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (final InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent waitForStartedActivity(final Activity activity) {
        final ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    protected static <A extends Activity> A start(final Class<A> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    protected static <A extends Activity> A start(final Class<A> activityClass, final Intent intent) {
        final ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent);
        return controller.setup().get();
    }

    protected static void click(final Activity activity, final int viewId) {
        final View view = activity.findViewById(viewId);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in as the user does: the login screen opens the server's authorization page in the
     * browser, which comes back to the app with a code.
     *
     * @return the screen the login screen opens next
     */
    protected Intent logIn() throws Exception {
        final AppCompatActivity login = start(DisconnectedHomeActivity.class);
        click(login, R.id.connect_button);
        final ShadowActivity.IntentForResult browserRequest = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(browserRequest);
        shadowOf(login).getNextStartedActivity();
        final AuthorizationRequest request =
                AuthorizationRequest.jsonDeserialize(browserRequest.intent.getStringExtra("authRequest"));
        final AuthorizationResponse response =
                new AuthorizationResponse.Builder(request).fromUri(browse(request.toUri())).build();
        shadowOf(login).receiveResult(browserRequest.intent, Activity.RESULT_OK, response.toIntent());
        return waitForStartedActivity(login);
    }

    /**
     * Logs in to an account whose protection is already chosen, past the onboarding, and opens
     * the home screen on the files section.
     */
    protected MainActivity openHome() throws Exception {
        server.store.account.securityType = "AUTO";
        final Intent next = logIn();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        app.preferencesService.putHasFinishedOnboarding(true);
        final MainActivity main = start(MainActivity.class, next);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragments) != null);
        return main;
    }

    /** What the browser does with the authorization page: it follows it to the app's redirect. */
    private static Uri browse(final Uri page) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            return Uri.parse(connection.getHeaderField("Location"));
        } finally {
            connection.disconnect();
        }
    }
}
