/*
 * Exercises the CPU, settings and hibernation cards on the main screen, and the hibernation pass
 * that runs at screen off. Each test clicks buttons, then reads back preferences, drawable
 * resources, texts and the log. setUp resets the shared statics through
 * MainActivityTest.freshState, so the free limit and the hibernation card's state start the same
 * in every test. Root shell commands are observed as log lines under the EVENT tag. forceStopped
 * reads and clears them, so each check sees only what ran since the previous one.
 */
package com.bradanor.hibernateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CardsTest {
    /**
     * The app's "prefs" store, where each toggle writes its state and where tests seed the state
     * the screen loads.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() {
        sp = MainActivityTest.freshState();
    }

    /** The card's text opens to its whole array entry and closes to its 17-character title. */
    private static void assertExpands(View card, int entry) {
        TextView text = card.findViewById(R.id.tt);
        String whole = text.getResources().getStringArray(R.array.array)[entry];
        Set<String> shown = new HashSet<>();
        // Two clicks must show both states whatever state the card starts in, so a set is
        // compared: a 40-character entry must yield itself and its first 17 characters.
        for (int i = 0; i < 2; i++) {
            text.performClick();
            shown.add(text.getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList(whole, whole.substring(0, 17))), shown);
    }

    private static void click(View card, int id) {
        card.findViewById(id).performClick();
    }

    /**
     * Labels each package "App " plus its name, so rows read for example "App com.example.app4".
     * The system flag decides whether the picker groups the package under system apps.
     */
    static void install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.nonLocalizedLabel = "App " + packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
    }

    /** The apps force-stopped through the root shell since the log was last cleared. */
    private static Set<String> forceStopped() {
        Set<String> apps = new LinkedHashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EVENT")) {
            // The prefix is 20 characters long, so substring(20) leaves the package name, and trim
            // drops any trailing line break; the LinkedHashSet keeps command order and drops
            // repeats.
            if (item.msg.startsWith("sucessam force-stop ")) apps.add(item.msg.substring(20).trim());
        }
        ShadowLog.clear();
        return apps;
    }

    @Test
    public void screenOffStopsThreeChosenAppsACallInTurn() {
        List<String> apps = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            apps.add("com.example.app" + i);
            install(apps.get(i), false);
            // Each app is both selected (its name plus "selector") and switched on (its name
            // alone), and the stop pass must pick it up from these keys.
            sp.edit().putBoolean(apps.get(i), true).putBoolean(apps.get(i) + "selector", true).commit();
        }
        // curr is a static and outlives a test, so it is reset. Starting from 0, five apps in
        // groups of three are stopped as apps 0-2, then 3-4, then wrap back to 0-2.
        ReflectionHelpers.setStaticField(WorkHibernation.class, "curr", 0);
        Context context = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        // Each call stops one group only, which is why three calls are needed to see the
        // wrap-around.
        WorkHibernation.stop(context);
        assertEquals(new LinkedHashSet<>(apps.subList(0, 3)), forceStopped());
        WorkHibernation.stop(context);
        assertEquals(new LinkedHashSet<>(apps.subList(3, 5)), forceStopped());
        WorkHibernation.stop(context);
        assertEquals(new LinkedHashSet<>(apps.subList(0, 3)), forceStopped());
    }

    @Test
    public void cpuCardTogglesTheGovernorAndTicks() {
        MainActivity activity = MainActivityTest.launch();
        View card = MainActivityTest.card(activity, "HIBERNATE CPU");
        ShadowLog.clear();
        click(card, R.id.b1);
        assertTrue(sp.getBoolean("cpuState", false));
        // The default "crash" would also pass, so this only rules out a stored governor that
        // begins with "cat ".
        assertFalse(sp.getString("defaultGovernor", "crash").startsWith("cat "));
        // 34% is the score with only the CPU on after freshState; the wifi radio alone gives 9%.
        assertEquals("34%", MainActivityTest.text(activity.getWindow().getDecorView(), R.id.text));
        assertEquals(R.drawable.cpu_on1, MainActivityTest.image(card, R.id.b1));
        assertEquals(R.drawable.on_btn, MainActivityTest.image(card, R.id.b3));

        // Turning the CPU off must write a governor back to cpu0's scaling_governor file; the log
        // line is matched by its ending only.
        click(card, R.id.b3);
        assertFalse(sp.getBoolean("cpuState", false));
        assertEquals(R.drawable.cpu_off1, MainActivityTest.image(card, R.id.b1));
        boolean stock = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EVENT")) {
            stock |= item.msg.endsWith("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n\n");
        }
        assertTrue(stock);

        // A second of main-looper time lets the card's ticking update write the frequency into b2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(MainActivityTest.text(card, R.id.b2).endsWith(" Mhz"));
        assertExpands(card, 2);
    }

    @Test
    public void cpuIsRefusedOverTheLimit() {
        // Four radios on already score 34%, and under the free limit of 50 the CPU is refused:
        // cpuState stays off and the warning panel shows instead.
        sp.edit().putBoolean("Swifi", true).putBoolean("Sbt", true).putBoolean("Sdata", true).putBoolean("Ssync", true).commit();
        MainActivity activity = MainActivityTest.launch();
        assertEquals("34%", MainActivityTest.text(activity.getWindow().getDecorView(), R.id.text));
        click(MainActivityTest.card(activity, "HIBERNATE CPU"), R.id.b1);
        assertFalse(sp.getBoolean("cpuState", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layWarn).getVisibility());
    }

    @Test
    public void settingsCardTogglesTheChosenRadios() {
        MainActivity activity = MainActivityTest.launch();
        View card = MainActivityTest.card(activity, "HIBERNATE SETTINGS");
        // The settings card hides b3 and works through its other buttons.
        assertEquals(View.GONE, card.findViewById(R.id.b3).getVisibility());
        click(card, R.id.b1);
        assertTrue(sp.getBoolean("Swifi", false));
        assertEquals(R.drawable.wifi_on, MainActivityTest.image(card, R.id.b1));
        assertEquals("9%", MainActivityTest.text(activity.getWindow().getDecorView(), R.id.text));
        click(card, R.id.b1);
        assertFalse(sp.getBoolean("Swifi", false));
        assertEquals(R.drawable.wifi_off, MainActivityTest.image(card, R.id.b1));
        assertExpands(card, 8);
    }

    @Test
    public void hibernationCardPagesAndTogglesTheChosenApps() {
        // Five chosen apps make two pages. Page 1 fills all four rows, down to l4, and page 2
        // shows one app, with l2 already gone.
        for (int i = 0; i < 5; i++) {
            install("com.example.app" + i, false);
            sp.edit().putBoolean("com.example.app" + i + "selector", true).commit();
        }
        sp.edit().putBoolean("cpuState", true).putBoolean("Swifi", true).putBoolean("Sbt", true).commit();
        MainActivity activity = MainActivityTest.launch();
        View card = MainActivityTest.card(activity, "HIBERNATE APPS");
        assertEquals("1/2", MainActivityTest.text(card, R.id.currText));
        assertEquals(View.VISIBLE, card.findViewById(R.id.l4).getVisibility());
        // Right on the last page wraps to page 1, and left on page 1 wraps to the last page.
        click(card, R.id.right);
        assertEquals("2/2", MainActivityTest.text(card, R.id.currText));
        assertEquals(View.GONE, card.findViewById(R.id.l2).getVisibility());
        click(card, R.id.right);
        assertEquals("1/2", MainActivityTest.text(card, R.id.currText));
        click(card, R.id.left);
        assertEquals("2/2", MainActivityTest.text(card, R.id.currText));
        assertEquals("App com.example.app4", MainActivityTest.text(card, R.id.tv1));

        // With CPU, wifi and Bluetooth on, app4 is refused under the limit of 50. Raising MAX to
        // 120 lets the same click through and the score becomes 58%.
        click(card, R.id.b1);
        assertFalse(sp.getBoolean("com.example.app4", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layWarn).getVisibility());
        // MAX is a shared static; freshState puts it back to 50 before the next test.
        MainActivity.MAX = 120;
        click(card, R.id.b1);
        assertTrue(sp.getBoolean("com.example.app4", false));
        assertEquals(R.drawable.toggle_on, MainActivityTest.image(card, R.id.b1));
        assertEquals("58%", MainActivityTest.text(activity.getWindow().getDecorView(), R.id.text));

        // The card's settings button must open the app picker.
        click(card, R.id.settings);
        assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertExpands(card, 5);
    }

    @Test
    public void hibernationCardWithNoChosenAppSaysSo() {
        // With no chosen app the rows and the paging arrow are hidden and a message replaces them.
        View card = MainActivityTest.card(MainActivityTest.launch(), "HIBERNATE APPS");
        assertEquals(View.GONE, card.findViewById(R.id.l1).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.right).getVisibility());
        assertEquals("You have no battery drainging apps. installed", MainActivityTest.text(card, R.id.pomText));
    }
}
