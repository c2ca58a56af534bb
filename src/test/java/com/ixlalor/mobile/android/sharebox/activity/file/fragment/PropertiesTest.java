/*
 * Checks the properties screen reached from a file's menu: the home screen must ask for a result
 * from FilePropertiesActivity, and that activity, started with the same intent, must show the file
 * name, its creator and the section headings. The second test builds the activity through a
 * Robolectric controller and saves its instance state once the content is loaded. It then sets up
 * a fresh instance from that bundle through afterProcessDeath and expects the same content to come
 * back.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.file.FilePropertiesActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class PropertiesTest extends FilesTestCase {

    @Test
    public void propertiesOfTheFileAreShown() throws Exception {
        server.store.putFile("notes.txt", "hello");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_properties);

        final ShadowActivity.IntentForResult request = lastRequest(main);
        // Comparing the component class name pins which screen the menu action targets before the
        // test starts it by hand.
        assertEquals(FilePropertiesActivity.class.getName(), request.intent.getComponent().getClassName());
        final FilePropertiesActivity properties = start(FilePropertiesActivity.class, request.intent);
        waitForText(properties, "notes.txt");
        waitForText(properties, "Test User");
        waitForText(properties, "General");
        waitForText(properties, "Creator");
    }

    @Test
    public void propertiesComeBackAfterTheProcessWasKilled() throws Exception {
        server.store.putFile("notes.txt", "hello");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_properties);
        final ShadowActivity.IntentForResult request = lastRequest(main);
        final ActivityController<FilePropertiesActivity> shown =
                Robolectric.buildActivity(FilePropertiesActivity.class, request.intent).setup();
        // Waiting for Creator before saving means the bundle is taken from a fully loaded screen.
        waitForText(shown.get(), "Creator");

        final Bundle saved = new Bundle();
        shown.saveInstanceState(saved);

        // A new controller is built with the original intent; only the saved bundle, passed
        // through afterProcessDeath, links it to the first instance.
        final FilePropertiesActivity properties = Robolectric.buildActivity(FilePropertiesActivity.class,
                request.intent).setup(afterProcessDeath(saved)).get();
        waitForText(properties, "notes.txt");
        waitForText(properties, "Creator");
    }
}
