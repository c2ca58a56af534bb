package com.ixlalor.mobile.android.sharebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under its host, Robolectric (not a test; `mvn -B test` doesn't run it, the README
 * gives its command): with the server replacement running, it starts the launcher that the manifest
 * declares, follows it to the screen it opens, prints that screen's texts and saves a picture of it
 * as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShareBoxTestCase {

    @Test
    public void start() throws Exception {
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity main = open(launcher);
        final Activity next = open(waitForStartedActivity(main));
        final View screen = next.getWindow().getDecorView();
        System.out.println("Started " + main.getClass().getName() + ", which opened " + next.getClass().getName());
        for (final TextView text : find(screen, TextView.class)) {
            if (text.isShown()) {
                System.out.println("  " + text.getText());
            }
        }
        final Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        final File file = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static Activity open(final Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }
}
