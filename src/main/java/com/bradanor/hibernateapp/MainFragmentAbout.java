/*
 * Shows the about screen, whose two buttons open an email draft to support and this app's store
 * page. Unless the full-version flag in the "prefs" store is true, it also loads a banner and a
 * full screen ad. The full screen ad is loaded in onCreate and held until back is pressed:
 * onBackPressed shows it when ready, and its dismissed callback finishes the activity, so the ad
 * takes the place of the normal back exit. onDestroy releases both ads, and getUserCountry is a
 * static helper that reads a country code from the telephony service.
 */
package com.bradanor.hibernateapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.Locale;

public class MainFragmentAbout  extends Activity {
    /**
     * Banner view from the layout; it is loaded only for the free version and is destroyed in
     * onDestroy whatever the flag.
     */
    private MoPubView moPubView;

    private LinearLayout adContainer;

    private SharedPreferences sp;

    private Button problems;
    private Button thanks;

    /**
     * Stays null when the full version is owned, which makes onBackPressed take the normal exit.
     */
    private MoPubInterstitial mInterstitial;

    /**
     * Opens the store listing for the given package, first through the market: scheme that a store
     * app handles and, if no activity accepts that, through the web address of the same listing.
     */
    private void openStore(String packageName) {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about);
        // The same "prefs" store that the widget and the Work classes use; here only the
        // full-version flag is read from it.
        sp = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        problems = findViewById(R.id.button2);
        thanks = findViewById(R.id.button3);
        adContainer = findViewById(R.id.adContainer);
        moPubView = findViewById(R.id.moPubBanner);

        problems.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // SENDTO with a mailto URI matches only apps that handle email, and the chooser
                // lets the user pick one each time.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Hibernate");
                startActivity(Intent.createChooser(intent, "Send email..."));
            }

        });
        thanks.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Passes this app's own package name, so the thanks button opens this app's
                // listing.
                openStore(getPackageName());
            }

        });

        // Ads are shown unless the flag is stored as true; a missing flag counts as the free
        // version.
        if (!sp.getBoolean("com.bradanor.hibernateapp.full", false)) {
            addAdBanner();
            createInterstitial();
        } else {
            // full version: no banner
            if(moPubView != null)
                moPubView.destroy();
        }
    }

    // show an ad banner
    private void addAdBanner() {
        // set the ad unit id
        moPubView.setAdUnitId(getString(R.string.mopub_medium_rectangle));
        // The listener only logs banner events.
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                Log.e("MoPub", "onBannerLoaded");
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                Log.e("MoPub", "void onBannerFailed " + moPubErrorCode.toString());
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                Log.e("MoPub", "onBannerClicked");
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                Log.e("MoPub", "onBannerExpanded");
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
                Log.e("MoPub", "onBannerCollapsed");
            }
        });
        moPubView.loadAd();
    }

    // Code for the MoPub full screen ad
    // create the ad and start loading it;
    // it is shown when the user presses back
    private void createInterstitial() {
        // Loading starts at once so the ad has time to be ready by the time back is pressed.
        mInterstitial = new MoPubInterstitial(this, getString(R.string.mopub_interstitial));
        mInterstitial.setInterstitialAdListener(interstitialAdListener);
        mInterstitial.load();
    }

    /*********************************************************
     *  Interstitial Listener                                *
     *********************************************************/
    // close this screen once the full screen ad is dismissed
    private MoPubInterstitial.InterstitialAdListener interstitialAdListener =new MoPubInterstitial.InterstitialAdListener(){
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        }

        // A failed load only logs; the ad is then not ready, so back leaves normally.
        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Log.e("MoPub", "onInterstitialFailed " + errorCode.toString());

        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            // Finishing here completes the back press that showed the ad, since onBackPressed
            // skipped the default exit in that case.
            finish();
        }
    };

    /********************* Location Code *************************/

    public static String getUserCountry(Context context) {
        // Prefers the SIM's country code, and falls back to the network's only on phones that are
        // not CDMA; a code is used only when it is exactly two characters long, so a SIM code "DE"
        // gives "In de". Any exception is swallowed and, like every other miss, yields a single
        // space.
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return "In " + simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return "In " + networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {

        }
        return " ";
    }

    @Override
    public void onBackPressed()
    {
       // The ad replaces the normal exit only once it has finished loading; otherwise back behaves
       // as usual.
       if (mInterstitial != null && mInterstitial.isReady()) {
            mInterstitial.show();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the ads whether or not they were shown.
        if (mInterstitial != null) mInterstitial.destroy();
        if (moPubView != null) moPubView.destroy();
        super.onDestroy();
    }
}
