/*
 * Handles the schedule button of the train menu dialog by opening TrainSchedule with the train
 * number and the schedule JSON already fetched by TrainScheduleFetchTask, plus jsonSupplied set to
 * true.
 */
package com.welnodor.localtrains;

import android.content.Intent;
import android.view.View;

class ScheduleClickListener implements View.OnClickListener {

    private TrainScheduleFetchTask task;

    ScheduleClickListener(TrainScheduleFetchTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {

        Intent trainRouteIntent = new Intent(task.result.getApplicationContext(),
                TrainSchedule.class);
        trainRouteIntent.putExtra("jsonSupplied", true);
        trainRouteIntent.putExtra("trainNumber", task.result.trainNumber);
        trainRouteIntent.putExtra("trainJson", task.result.trainJson);
        task.result.startActivity(trainRouteIntent);
    }

}
