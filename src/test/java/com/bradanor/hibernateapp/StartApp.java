/*
 * Follows the app's launch path under Robolectric: the launcher intent builds the splash activity,
 * the test waits in real time until the splash starts its next activity, and that started intent
 * then builds MainActivity. Native graphics mode makes the PNGs of both screens hold real pixels.
 */
package com.bradanor.hibernateapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.os.Looper;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start: launches the app as the launcher would, then shows and saves what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bradanor.hibernateapp");
        // setup() takes the activity through create, start, resume and visible, so it is laid out
        // before its screenshot.
        Activity splash = Robolectric.buildActivity(Splash_Screen.class, launch).setup().get();
        screenshot(splash, "target/splash.png");
        Intent next;
        // the splash's timer runs for 10 seconds of real time on its own thread
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            // Sleeping lets the splash's own thread progress, and idling the main looper runs
            // whatever it posted there; the loop ends only once the splash starts an activity.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // One second of simulated time runs delayed main-thread work, so the printouts see what
        // the activity fills in after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Percent: " + ((TextView) main.findViewById(R.id.text)).getText());
        System.out.println("Magic: " + ((TextView) main.findViewById(R.id.magic)).getText());
        ListView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Null entries are skipped and only the first line of each text is printed, so an item
            // with text "a\nb" prints "Item: a".
            if (item != null) System.out.println("Item: " + ((ListItem) item).getText().toString().split("\n")[0]);
        }
        screenshot(main, "target/main.png");
    }

    /**
     * Needs a laid-out view, since a zero width or height makes createBitmap throw. PNG is
     * lossless, so the quality of 100 is ignored. FileOutputStream fails if the target folder does
     * not exist.
     */
    private static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
