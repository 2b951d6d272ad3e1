package com.bradanor.hibernateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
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
    private SharedPreferences sp;

    @Before
    public void setUp() {
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        MainActivity.MAX = 50;
    }

    static void install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.nonLocalizedLabel = "App " + packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The apps force-stopped through the root shell since the log was last cleared. */
    private static Set<String> forceStopped() {
        Set<String> apps = new LinkedHashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EVENT")) {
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
            sp.edit().putBoolean(apps.get(i), true).putBoolean(apps.get(i) + "selector", true).commit();
        }
        ReflectionHelpers.setStaticField(WorkHibernation.class, "curr", 0);
        Context context = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        WorkHibernation.stop(context);
        assertEquals(new LinkedHashSet<>(apps.subList(0, 3)), forceStopped());
        WorkHibernation.stop(context);
        assertEquals(new LinkedHashSet<>(apps.subList(3, 5)), forceStopped());
        WorkHibernation.stop(context);
        assertEquals(new LinkedHashSet<>(apps.subList(0, 3)), forceStopped());
    }

    @Test
    public void currentGovernorIsReadNotTheCommand() {
        assertFalse(WorkCPU.currGov().startsWith("cat "));
    }
}
