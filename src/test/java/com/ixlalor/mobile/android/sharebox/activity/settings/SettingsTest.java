/*
 * Covers the settings screen against a signed-in stub server. It checks the account details loaded
 * from the server and emptying the bin. It checks clearing the private cache, both while the
 * screen stays and after it is destroyed. It checks the developer entry that appears only after
 * seven taps on the version row. Each test signs in first and reads row values through the text
 * helper.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.SignedInTestCase;
import com.ixlalor.mobile.android.sharebox.activity.settings.developer.SettingsDeveloperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import stubserver.Store;

public class SettingsTest extends SignedInTestCase {

    /**
     * Reads the text of the child view with this id inside a settings row, such as an info row's
     * value.
     */
    private static String text(final View row, final int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountFromTheServerAndEmptiesTheBin() throws Exception {
        signIn();
        // The file is put in the server's bin before the screen opens, so the bin has something to
        // empty.
        final Store.Entry binned = server.store.putFile("old.txt", "old");
        server.store.delete(List.of(binned.id));
        server.store.account.userFirstName = "Ada";
        final SettingsActivity settings = start(SettingsActivity.class);
        final View firstName = settings.findViewById(R.id.info_firstname);
        // The first name arrives from the server after the screen starts, so it is polled rather
        // than read once.
        waitUntil(() -> text(firstName, R.id.value).equals("Ada"));
        assertEquals(server.store.account.userMail, text(settings.findViewById(R.id.info_email), R.id.value));
        assertEquals(Formatter.formatFileSize(settings, server.store.account.maxSpace),
                text(settings.findViewById(R.id.info_storage), R.id.storage_max));

        click(settings, R.id.buttonEmptyBin);
        confirm();
        waitUntil(() -> {
            // The store's entries are read under its monitor, since the server changes them while
            // the test polls.
            synchronized (server.store) {
                return !server.store.entries.containsKey(binned.id);
            }
        });
        // After emptying, the bin legend must show a formatted size of zero bytes.
        assertEquals(settings.getString(R.string.LEGEND_SPACE_BIN, Formatter.formatFileSize(settings, 0)),
                text(settings.findViewById(R.id.info_storage), R.id.legend_bin));
    }

    @Test
    public void clearCacheDeletesTheCachedFiles() throws Exception {
        signIn();
        final File cached = new File(app.getPathService().getPrivateCacheDir(), "42");
        // The cache dir may not exist yet, hence mkdirs before the file is created.
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        final SettingsActivity settings = start(SettingsActivity.class);
        final View clear = settings.findViewById(R.id.buttonClearCache);
        // The test waits for the button to be enabled before clicking, then for it to be enabled
        // again once the file is gone.
        waitUntil(clear::isEnabled);
        click(settings, R.id.buttonClearCache);
        waitUntil(() -> !cached.exists() && clear.isEnabled());
    }

    @Test
    public void clearCacheGoesOnAfterTheScreenIsLeft() throws Exception {
        signIn();
        final File cached = new File(app.getPathService().getPrivateCacheDir(), "42");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        final View clear = controller.get().findViewById(R.id.buttonClearCache);
        waitUntil(clear::isEnabled);
        clear.performClick();
        // The screen is destroyed right after the click, so the deletion must complete without it.
        controller.pause().stop().destroy();
        waitUntil(() -> !cached.exists());
        // Lets the end of the deletion, posted right after, land on the destroyed screen.
        Thread.sleep(100);
        // idle runs the posted work, which must not fail on the destroyed activity.
        idle();
    }

    @Test
    public void sevenTapsOnTheVersionRevealTheDeveloperSettings() throws Exception {
        signIn();
        final SettingsActivity settings = start(SettingsActivity.class);
        final View developer = settings.findViewById(R.id.buttonDeveloper);
        // Six taps must leave the developer button hidden; the seventh shows it.
        for (int i = 0; i < 6; i++) {
            click(settings, R.id.info_version);
        }
        assertFalse(developer.isShown());
        click(settings, R.id.info_version);
        assertTrue(developer.isShown());
        click(settings, R.id.buttonDeveloper);
        assertEquals(SettingsDeveloperActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
