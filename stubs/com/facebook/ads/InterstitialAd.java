package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's interstitial, which is not rebuilt here: there is no ad network,
 * so loadAd() marks an ad as loaded at once and show() uses it up without drawing anything.
 */
public class InterstitialAd {

    private boolean adLoaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        // Loads at once in this stub; the real interstitial loads asynchronously from the network.
        adLoaded = true;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void show() {
        adLoaded = false;
    }
}
