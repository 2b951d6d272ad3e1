/*
 * Tests the main screen: its three cards and score, the big toggle that starts and stops
 * ScreenService, the warning shown when a toggle would pass the limit, the full-version purchase,
 * and the rating dialog. The static helpers here are shared with the other tests. freshState
 * resets the statics that Robolectric does not reset between tests, and launch builds the
 * activity, then runs its posted work. card, text and image let a test find a card by its header
 * and read back what it shows.
 */
package com.bradanor.hibernateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MainActivityTest {
    private SharedPreferences sp;

    /** Statics outlive a test: puts back the free version's limit and an empty hibernation card. */
    static SharedPreferences freshState() {
        // 50 is the limit the free version starts with; a purchase raises it to 120, which would
        // otherwise leak into later tests.
        MainActivity.MAX = 50;
        viewHibernation.opt = 0;
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    @Before
    public void setUp() {
        sp = freshState();
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Half a second of main-looper time lets the work the activity posted during setup run
        // before a test inspects the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    static View card(MainActivity activity, String header) {
        ListView list = activity.findViewById(R.id.list);
        // Only laid-out children are searched, so a card scrolled out of view returns null.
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
        // getCreatedFromResId gives the resource a drawable was loaded from, so callers compare it
        // with R.drawable ids.
        return shadowOf(((ImageButton) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenShowsTheThreeCardsAndThePercent() {
        MainActivity activity = launch();
        assertNotNull(card(activity, "HIBERNATE CPU"));
        assertNotNull(card(activity, "HIBERNATE APPS"));
        assertNotNull(card(activity, "HIBERNATE SETTINGS"));
        ListView list = activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.text).getVisibility());
        View screen = activity.getWindow().getDecorView();
        // A fresh state scores 1% and offers the free limit of 50%.
        assertEquals("1%", text(screen, R.id.text));
        assertEquals("Hibernation is disabled\nYou can optimize up to 50%", text(screen, R.id.magic));
        assertEquals("Hibernate3.0", text(screen, R.id.about_hm));
        screen.findViewById(R.id.about_hm).performClick();
        assertEquals(MainFragmentAbout.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bigToggleTurnsHibernationOnAndOff() {
        MainActivity activity = launch();
        View screen = activity.getWindow().getDecorView();
        // Services started during launch are cleared, so the next started service read is the one
        // the toggle starts.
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
        // With hibernation already on, opening the screen must start the service again and stop
        // nothing.
        sp.edit().putBoolean("app_running", true).commit();
        launch();
        assertEquals(ScreenService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void refusedToggleWarnsFirstThenToasts() {
        // CPU and three radios on leave no room under 50, so turning sync on is refused.
        sp.edit().putBoolean("cpuState", true).putBoolean("Swifi", true).putBoolean("Sbt", true).putBoolean("Sdata", true).commit();
        MainActivity activity = launch();
        View settings = card(activity, "HIBERNATE SETTINGS");
        View warning = activity.findViewById(R.id.layWarn);
        settings.findViewById(R.id.b4).performClick();
        assertFalse(sp.getBoolean("Ssync", false));
        assertEquals(View.VISIBLE, warning.getVisibility());
        // Cancel hides the warning, and a second refused toggle only toasts, without showing the
        // warning again.
        activity.findViewById(R.id.btnCancel).performClick();
        assertEquals(View.GONE, warning.getVisibility());

        settings.findViewById(R.id.b4).performClick();
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(activity.getString(R.string.cannot_toggle), ShadowToast.getTextOfLatestToast());

        // The warning is forced visible so the unlock button inside it can be clicked; unlocking
        // must hide it.
        warning.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.unlockicon).performClick();
        assertEquals(View.GONE, warning.getVisibility());
        // billing is unavailable here, so unlock asks to wait
        assertEquals("Please wait... Try it later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseOfTheFullVersionRemovesAdsAndTheLimit() throws Exception {
        MainActivity activity = launch();
        // The purchase names the full product with purchaseState 1 and acknowledged set. Restoring
        // it must store SKU_fullll, raise MAX to 120, empty the ad container and switch the unlock
        // art.
        activity.onPurchaseHistoryRestored(Collections.singletonList(new Purchase(
                "{\"productId\":\"com.bradanor.hibernateapp.full\",\"purchaseToken\":\"token\",\"purchaseState\":1,\"acknowledged\":true}", "signature")));
        assertTrue(sp.getBoolean(MainActivity.SKU_fullll, false));
        assertEquals(120, MainActivity.MAX);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildCount());
        assertEquals(R.drawable.unlocker_full, shadowOf(activity.findViewById(R.id.unlock).getBackground()).getCreatedFromResId());
        assertEquals("Hibernation is disabled\nYou can optimize up to 100%", text(activity.getWindow().getDecorView(), R.id.magic));
    }

    /**
     * Walks the whole view tree and clicks every TextView whose text equals the label, so buttons
     * nested anywhere in a dialog are found.
     */
    private static void clickText(View root, String label) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), label);
        }
    }

    @Test
    public void ratingDialogAsksFromTheFourthStartUntilAnswered() {
        // A running service whose process belongs to an installed app makes the first launch mark
        // that app's selector, as well as count the start in dialogCount.
        CardsTest.install("com.example.push", false);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.process = "com.example.push";
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        launch();
        assertEquals(1, sp.getInt("dialogCount", 0));
        assertTrue(sp.getBoolean("com.example.push" + "selector", false));
        // Launches two and three must show no dialog at all.
        launch();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity activity = launch();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        clickText(rating.getWindow().getDecorView(), app.getString(R.string.yes));
        // Answering yes stores 333 and opens the store link.
        assertEquals(333, sp.getInt("dialogCount", 0));
        assertFalse(rating.isShowing());
        assertEquals("market://details?id=com.bradanor.hibernateapp", shadowOf(activity).getNextStartedActivity().getDataString());

        // Setting the count back to 3 makes the next launch the fourth again, so no is tested too;
        // it must store the same 333.
        sp.edit().putInt("dialogCount", 3).commit();
        launch();
        rating = ShadowDialog.getLatestDialog();
        clickText(rating.getWindow().getDecorView(), app.getString(R.string.no));
        assertEquals(333, sp.getInt("dialogCount", 0));
        assertFalse(rating.isShowing());
    }
}
