// Stand-in for the MoPub ad SDK: a full screen ad with nothing in it. load makes it ready at once,
// or reports a failed load when the phone has no network; show reports it shown and then
// dismissed, as if the user closed it straight away.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MoPubInterstitial {
    private InterstitialAdListener listener;
    private boolean ready;
    private final Activity activity;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the result before returning, whereas the real MoPub SDK loads over the network and
     * calls the listener later.
     */
    public void load() {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        ready = network != null && network.isConnected();
        if (listener == null) return;
        if (ready) listener.onInterstitialLoaded(this);
        else listener.onInterstitialFailed(this, MoPubErrorCode.NO_CONNECTION);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        if (listener != null) {
            listener.onInterstitialShown(this);
            listener.onInterstitialDismissed(this);
        }
    }

    public void destroy() {
        ready = false;
        listener = null;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
