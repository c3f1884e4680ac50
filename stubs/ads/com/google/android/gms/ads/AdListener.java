/*
 * Stand-in for the ad SDK's AdListener. The ad service is not rebuilt here; this lets the app's
 * AdLoadListener run.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
