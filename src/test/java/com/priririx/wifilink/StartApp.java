/*
 * Walks the app's start-up chain under Robolectric. Starting from the launcher intent, it builds
 * each activity, lets the main looper run for a while, draws the window into a PNG named after the
 * activity class, and follows the intent that activity started. The loop ends when an activity
 * starts nothing.
 */
package com.priririx.wifilink;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the launcher activity, then each activity the app starts,
 * writing a picture of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Relative to the test's working directory; mkdirs does nothing when the folder exists.
        File screens = new File("target/screens");
        screens.mkdirs();
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().visible().get();
            // 1600 ms covers the splash screen's 1500 ms delay seen in StartupTest, so its next
            // activity is recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            View root = activity.getWindow().getDecorView();
            // visible() attaches the window so the decor view has a size; a zero width or height
            // would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
