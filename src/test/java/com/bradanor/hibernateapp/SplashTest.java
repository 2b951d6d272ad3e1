/*
 * Checks the splash screen's hand-off to the main screen. The timer's work must start
 * MainActivity, finish the splash, and show the ad unless the full-version flag is stored. Leaving
 * early must cancel the pending start. timerRunsOut calls the timer's method directly instead of
 * waiting, and judges that the ad was shown by it no longer being ready.
 */
package com.bradanor.hibernateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mopub.mobileads.MoPubInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** Runs what the splash's timer runs after 10 seconds; returns whether the ad was shown. */
    private static boolean timerRunsOut(Splash_Screen splash) {
        splash.showInterstitialAdBeforeMain();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A shown ad is no longer ready, so true means the ad was shown.
        return !ReflectionHelpers.<MoPubInterstitial>getField(splash, "mInterstitial").isReady();
    }

    @Test
    public void splashShowsTheAdThenOpensTheMainScreen() {
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        assertTrue(timerRunsOut(splash));
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingLater() throws InterruptedException {
        ActivityController<Splash_Screen> controller = Robolectric.buildActivity(Splash_Screen.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Waits past the 10-second timer in real time, then idles the main looper so anything the
        // timer posted would run; nothing may start.
        Thread.sleep(10500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void fullVersionOwnerGetsNoAd() {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .edit().putBoolean(MainActivity.SKU_fullll, true).commit();
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        // With SKU_fullll stored, isRemoveAds is set and the ad stays ready because it is never
        // shown.
        assertTrue(ReflectionHelpers.<Boolean>getField(splash, "isRemoveAds"));
        assertFalse(timerRunsOut(splash));
    }
}
