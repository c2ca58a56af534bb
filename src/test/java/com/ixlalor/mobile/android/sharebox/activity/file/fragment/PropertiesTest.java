package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertEquals;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.file.FilePropertiesActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PropertiesTest extends FileJobTestCase {

    @Test
    public void propertiesOfTheFileAreShown() throws Exception {
        server.store.putFile("notes.txt", "hello");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_properties);

        final ShadowActivity.IntentForResult request = lastRequest(main);
        assertEquals(FilePropertiesActivity.class.getName(), request.intent.getComponent().getClassName());
        final FilePropertiesActivity properties = start(FilePropertiesActivity.class, request.intent);
        waitForText(properties, "notes.txt");
        waitForText(properties, "Test User");
        waitForText(properties, "General");
        waitForText(properties, "Creator");
    }
}
