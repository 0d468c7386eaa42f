/*
 * Stand-in for the ads SDK's ad listener (no ad server is reached). Only the hook the app
 * overrides: onAdLoaded(), called once an ad has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
