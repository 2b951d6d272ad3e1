// Stand-in for the MoPub ad SDK: a full screen ad with nothing in it. load makes it ready at once;
// show reports it shown and then dismissed, as if the user closed it straight away.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        if (listener != null) listener.onInterstitialLoaded(this);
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
