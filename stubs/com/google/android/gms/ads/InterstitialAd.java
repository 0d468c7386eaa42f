/*
 * Stand-in for the ads SDK's interstitial ad (no ad server is reached). loadAd(request) "loads"
 * at once and reports it through the listener's onAdLoaded(); show() "shows" the ad by counting
 * it in shownCount, which tests read.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public static int shownCount = 0;

    public final Context context;
    public String adUnitId;
    public AdListener listener;
    public AdRequest request;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The SDK throws IllegalStateException when no ad unit id was set before loadAd; this stub
     * accepts a null adUnitId and still reports a load.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void show() {
        if (request != null) {
            shownCount++;
        }
    }
}
