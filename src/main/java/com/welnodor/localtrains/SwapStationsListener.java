/*
 * Swaps the from and to station texts and codes, plays the rotate animation on the swap image and
 * hides the keyboard. Both fields then lose focus.
 */
package com.welnodor.localtrains;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SwapStationsListener implements View.OnClickListener {

    private MainActivity activity;

    SwapStationsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        /**
         * code to hide the soft input keyboard after clicking swap button
         */
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.rotateImage.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

        /**
         * code to swap the stations
         */
        activity.rotateImage.startAnimation(activity.rotateAnimation);
        String fromText = activity.fromStationField.getText().toString();
        String toText = activity.toStationField.getText().toString();
        activity.fromStationField.setText(toText);
        activity.toStationField.setText(fromText);
        // Codes are taken from the field texts rather than the old codes, so after a swap a typed
        // text without a hyphen becomes a code that the search click rejects.
        activity.fromStationCode = toText;
        activity.toStationCode = fromText;

        // Turning focusability off and back on for both fields, then clearing focus, leaves
        // neither field focused after the setText calls.
        activity.fromStationField.setFocusableInTouchMode(false);
        activity.fromStationField.setFocusable(false);
        activity.fromStationField.setFocusableInTouchMode(true);
        activity.fromStationField.setFocusable(true);

        activity.toStationField.setFocusableInTouchMode(false);
        activity.toStationField.setFocusable(false);
        activity.toStationField.setFocusableInTouchMode(true);
        activity.toStationField.setFocusable(true);

        activity.fromStationField.clearFocus();
        activity.toStationField.clearFocus();
    }
}
