/*
 * Stand-in for the ad SDK's interstitial ad. The ad service is not rebuilt here: show() opens a
 * dialog holding the placeholder banner.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;

public class InterstitialAd {

    private Context context;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void show() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new AdView(context));
        dialog.show();
    }
}
