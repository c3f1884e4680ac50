/*
 * Forwards a view click to the result screen's onBackPressed, so that view behaves like the Back
 * key.
 */
package com.welnodor.localtrains;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    private TrainBwResult result;

    BackClickListener(TrainBwResult result) {
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        result.onBackPressed();
    }
}
