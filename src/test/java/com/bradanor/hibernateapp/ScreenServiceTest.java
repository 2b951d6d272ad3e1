/*
 * Runs ScreenService as Android would. It checks that a screen-off broadcast turns chosen wifi
 * off, that screen on turns it back on, and that destroy unregisters the receiver. It also checks
 * that Boot starts or stops the service by app_running. The shadow application only records start
 * requests, so runStartedService replays each recorded intent into one service instance. The
 * service's receiver turns each broadcast into another such request, which the next replay picks
 * up.
 */
package com.bradanor.hibernateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceTest {
    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** Runs the service that the app last asked to start, as Android would. */
    private ServiceController<ScreenService> runStartedService(ServiceController<ScreenService> running) {
        // Consumes the next recorded start, so each call handles the request made since the
        // previous call.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ScreenService.class.getName(), intent.getComponent().getClassName());
        // Reusing the running controller keeps the receiver registered by the first start as the
        // one that gets later broadcasts.
        if (running == null) running = Robolectric.buildService(ScreenService.class, intent).create();
        running.get().onStartCommand(intent, 0, 1);
        return running;
    }

    @Test
    public void screenOffTurnsChosenWifiOffAndScreenOnBack() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Wifi starts on and is chosen, and app_running makes the launched screen request the
        // service, whose first start registers the receiver.
        sp.edit().putBoolean("app_running", true).putBoolean("Swifi", true).commit();
        MainActivityTest.launch();
        ServiceController<ScreenService> service = runStartedService(null);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the broadcast, whose receiver then requests a start carrying the screen
        // state that the next replay runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService(service);
        assertFalse(wifi.isWifiEnabled());
        // After screen off, wifi must be off and the "wifi" flag in prefs must be true.
        assertTrue(sp.getBoolean("wifi", false));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService(service);
        assertTrue(wifi.isWifiEnabled());

        service.destroy();
        // After destroy no receiver may remain for screen off.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenHibernationIsOn() {
        sp.edit().putBoolean("app_running", true).commit();
        // Boot must start the service when app_running is true and stop it when false.
        new Boot().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        sp.edit().putBoolean("app_running", false).commit();
        new Boot().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
