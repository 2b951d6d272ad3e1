package com.bradanor.hibernateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MainActivityTest {
    private SharedPreferences sp;

    @Before
    public void setUp() {
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        MainActivity.MAX = 50;
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    static View card(MainActivity activity, String header) {
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.header);
            if (title != null && title.getText().toString().equals(header)) return list.getChildAt(i);
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int image(View root, int id) {
        return shadowOf(((ImageButton) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenShowsTheThreeCardsAndThePercent() {
        MainActivity activity = launch();
        assertNotNull(card(activity, "HIBERNATE CPU"));
        assertNotNull(card(activity, "HIBERNATE APPS"));
        assertNotNull(card(activity, "HIBERNATE SETTINGS"));
        View screen = activity.getWindow().getDecorView();
        assertEquals("1%", text(screen, R.id.text));
        assertEquals("Hibernation is disabled\nYou can optimize up to 50%", text(screen, R.id.magic));
    }

    @Test
    public void bigToggleTurnsHibernationOnAndOff() {
        MainActivity activity = launch();
        View screen = activity.getWindow().getDecorView();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        activity.findViewById(R.id.bigToggle).performClick();
        assertTrue(sp.getBoolean("app_running", false));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenService.class.getName(), started.getComponent().getClassName());
        assertEquals(R.drawable.bon, image(screen, R.id.bigToggle));
        assertEquals(activity.getString(R.string.magic), text(screen, R.id.magic));
        assertEquals(activity.getString(R.string.running), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bigToggle).performClick();
        assertFalse(sp.getBoolean("app_running", false));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ScreenService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(R.drawable.boff, image(screen, R.id.bigToggle));
        assertEquals(activity.getString(R.string.disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingTheMainScreenKeepsTheServiceRunning() {
        sp.edit().putBoolean("app_running", true).commit();
        launch();
        assertEquals(ScreenService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }
}
