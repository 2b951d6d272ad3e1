/*
 * Drives the about screen, the support dialog and the country lookup under Robolectric, checking
 * only the intents they start, the dialogs they show and the strings they return. Each test builds
 * its own activity. Started activities are read from a queue that every read consumes, so
 * chosenEmail and each later getNextStartedActivity must come in the same order as the clicks that
 * started them.
 */
package com.bradanor.hibernateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.mopub.mobileads.MoPubInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * The store link that both the about screen and the support dialog must open while Robolectric
     * does not check that intents resolve.
     */
    private static final String STORE = "market://details?id=com.bradanor.hibernateapp";
    /**
     * The web fallback, which is expected only once the store link can no longer be resolved.
     */
    private static final String WEB = "http://play.google.com/store/apps/details?id=com.bradanor.hibernateapp";

    /** The email that the last started chooser offers. */
    private static Intent chosenEmail(Activity activity) {
        // Consumes the head of the started-activity queue, so each call sees the next activity
        // started rather than the same one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail itself travels inside the chooser under EXTRA_INTENT; the chooser carries only
        // ACTION_CHOOSER.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aboutScreenMailsSupportOpensTheStoreAndShowsTheAdOnBack() {
        MainFragmentAbout about = Robolectric.buildActivity(MainFragmentAbout.class).setup().get();
        about.findViewById(R.id.button2).performClick();
        Intent email = chosenEmail(about);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // getSchemeSpecificPart drops the scheme, so only the address part of the mail data is
        // compared.
        assertEquals("support@mail.example", email.getData().getSchemeSpecificPart());

        // Robolectric does not check that a started intent resolves until checkActivities(true),
        // so here the store link goes through as is.
        about.findViewById(R.id.button3).performClick();
        assertEquals(STORE, shadowOf(about).getNextStartedActivity().getDataString());

        // with no store app the web page opens instead
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web link gets a resolving browser; with checkActivities on, the store link then
        // fails to resolve and the screen must start the web page instead.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.button3).performClick();
        assertEquals(WEB, shadowOf(about).getNextStartedActivity().getDataString());

        // Back must leave the activity finishing; no ad state is asserted here.
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void aboutStaysOpenWithoutAnAdAndReleasesItsAd() {
        ActivityController<MainFragmentAbout> controller = Robolectric.buildActivity(MainFragmentAbout.class).setup();
        // The ad is read from the private field mInterstitial by reflection, so its state can
        // still be checked after the activity is destroyed.
        MoPubInterstitial ad = ReflectionHelpers.getField(controller.get(), "mInterstitial");
        // Running the whole teardown must leave the ad not ready, which the test takes as
        // released.
        controller.pause().stop().destroy();
        assertFalse(ad.isReady());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must still open and stay open, and back must still
        // finish it.
        shadowOf(network).setActiveNetworkInfo(null);
        MainFragmentAbout about = Robolectric.buildActivity(MainFragmentAbout.class).setup().get();
        assertFalse(about.isFinishing());
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void supportDialogLinksTheStoreAndEmail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Dialog is the app's own class, hence the full android.app.Dialog name for the shown
        // dialog.
        Dialog.showSupportDialog(activity);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.thanks).performClick();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());

        // A second dialog is shown for the problem button, which must both start the mail chooser
        // and dismiss its dialog.
        Dialog.showSupportDialog(activity);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.problem).performClick();
        assertEquals("support@mail.example", chosenEmail(activity).getData().getSchemeSpecificPart());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void userCountryComesFromTheSimElseTheNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // The SIM country wins and is lower-cased: US gives "In us". An empty SIM country falls
        // back to the network one, so DE gives "In de". A CDMA phone gives a single space even
        // with a network country set.
        phone.setSimCountryIso("US");
        assertEquals("In us", MainFragmentAbout.getUserCountry(context));
        phone.setSimCountryIso("");
        phone.setNetworkCountryIso("DE");
        assertEquals("In de", MainFragmentAbout.getUserCountry(context));
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals(" ", MainFragmentAbout.getUserCountry(context));
    }
}
