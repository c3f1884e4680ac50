/*
 * Handler for the menu dialog's second button; it only shows a long toast about live train status
 * and starts nothing.
 */
package com.welnodor.localtrains;

import android.view.View;
import android.widget.Toast;

class LiveStatusClickListener implements View.OnClickListener {
    private TrainScheduleFetchTask task;

    LiveStatusClickListener(TrainScheduleFetchTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(task.result,
                "User will be taken to Live Train Status Activity",
                Toast.LENGTH_LONG).show();
    }
}
