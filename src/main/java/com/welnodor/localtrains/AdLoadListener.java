package com.welnodor.localtrains;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {

    private MainActivity activity;

    AdLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        // adds the ad view to its container only once
        if(!activity.adAdded){
            // A view that already has a parent cannot be added again, so the flag is set together
            // with the add.
            activity.adContainer.addView(activity.adView);
            activity.adAdded = true;
        }
    }
}
