/*
 * Launches whichever activity the package manager reports as the launch entry, takes it through
 * setup, then renders its whole window into an ARGB bitmap with native graphics and saves it as a
 * PNG. No assertion is made, so the test passes whenever the launch and the render succeed.
 */
package com.telsalor.labs.Antsonscreenfunnyjoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric: `mvn -q test -Dtest=StartApp` opens the launcher activity and
 * writes a picture of its window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Read from the merged manifest, so the test follows the launcher activity without naming
        // it; getLaunchIntentForPackage gives null when there is none.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View window = activity.getWindow().getDecorView();
        // The size comes from the layout done by setup; createBitmap throws if either side is
        // zero.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
