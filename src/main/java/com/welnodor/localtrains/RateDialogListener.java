/*
 * Dialog button handler that opens this app's store listing through a market URI view intent and
 * thanks the user with a long toast.
 */
package com.welnodor.localtrains;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class RateDialogListener implements DialogInterface.OnClickListener {

    private MainActivity activity;

    RateDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent marketIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.welnodor.localtrains"));
        activity.startActivity(marketIntent);
        // The toast is shown right after starting the intent, whether or not the user goes on to
        // rate.
        Toast.makeText(activity.getApplicationContext(),
                "Thanks for rating us",
                Toast.LENGTH_LONG).show();
    }
}
