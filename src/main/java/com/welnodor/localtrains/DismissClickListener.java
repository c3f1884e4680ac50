package com.welnodor.localtrains;

import android.content.DialogInterface;

/**
 * Closes the alert that shows why a train's schedule could not be fetched.
 */
class DismissClickListener implements DialogInterface.OnClickListener {

    private TrainScheduleFetchTask task;

    DismissClickListener(TrainScheduleFetchTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
