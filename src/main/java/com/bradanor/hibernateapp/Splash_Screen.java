/*
 * Runs the splash screen: it starts the MoPub SDK, starts loading a full screen ad and, ten
 * seconds later on the UI thread, either shows that ad or opens MainActivity. When the ad is
 * shown, its dismissed callback opens MainActivity instead, so both paths end in
 * launchMainActivity, which also finishes the splash. A user who owns the full version, as read
 * from the "prefs" store, goes straight on after the wait. onDestroy cancels the timer and
 * releases the ad.
 */
package com.bradanor.hibernateapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Timer;
import java.util.TimerTask;

public class Splash_Screen extends Activity {
    private MoPubInterstitial mInterstitial;

    private static final String TAG = Splash_Screen.class.getSimpleName();

    private SharedPreferences sharedPref;
    private boolean isRemoveAds;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plash);

        // The SDK is initialized with the banner ad unit id; completion is only logged and nothing
        // waits for it.
        MoPub.initializeSdk(this, new SdkConfiguration.Builder(getString(R.string.mopub_banner)).build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.e("MoPub", "init");
            }
        });

        sharedPref = getSharedPreferences("prefs", MODE_PRIVATE);

        // The full version is stored as a boolean under its product id.
        isRemoveAds = sharedPref.getBoolean(MainActivity.SKU_fullll, false);

        // The ad is requested even for the full version; the flag is checked only when it is time
        // to show it.
        requestInterstitial();

        // after 10 seconds show the full screen ad or go on to the main screen
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Timer tasks run on a background thread, so the show or launch is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAdBeforeMain();
                    }
                });
            }
        }, 10000L);

    }

    public void requestInterstitial() {
        mInterstitial = new MoPubInterstitial(this, getString(R.string.mopub_interstitial));
        mInterstitial.setInterstitialAdListener(interstitialAdListener);
        mInterstitial.load();
    }


    public void showInterstitialAdBeforeMain() {
        Log.e(TAG, "Trying to show interstitial " + mInterstitial.isReady());

        // The ad must have loaded within the ten seconds; a failed or slow load goes straight to
        // MainActivity.
        if (mInterstitial != null && mInterstitial.isReady() && !isRemoveAds) {
            mInterstitial.show();
        } else {
            launchMainActivity();
        }
    }

    /*********************************************************
     *  Interstitial Listener                                *
     *********************************************************/
    // go on to the main screen once the full screen ad is dismissed
    private MoPubInterstitial.InterstitialAdListener interstitialAdListener =new MoPubInterstitial.InterstitialAdListener(){
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            // After a failed load the timer finds no ready ad and launches MainActivity directly.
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
            launchMainActivity();
        }
    };

    private void launchMainActivity() {
        // Finishing the splash keeps it out of the back stack, so back from MainActivity does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer, so leaving early opens nothing, and releases the interstitial whether
        // or not it was shown.
        timer.cancel();
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
        super.onDestroy();

    }

}
