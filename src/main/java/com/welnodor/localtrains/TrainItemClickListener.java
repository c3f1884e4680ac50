package com.welnodor.localtrains;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

class TrainItemClickListener implements AdapterView.OnItemClickListener {

    private TrainBwResult result;

    TrainItemClickListener(TrainBwResult result) {
        this.result = result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Cleared before the fetch, so a previous train's JSON is not reused when this one fails.
        result.trainJson = null;

        result.trainRepository = new TrainRepository(result.getApplicationContext());

        if (!result.trainRepository.isNetworkAvailable()) {

            Toast.makeText(result.getApplicationContext(),
                    "No Internet connection", Toast.LENGTH_LONG).show();

        } else {
            // view is the tapped row. Its train_num text becomes the train number for the schedule
            // request.
            TextView trainNum = view.findViewById(R.id.train_num);
            result.trainNumber = trainNum.getText().toString();

            /**
             * fetching the schedule of the selected train
             */
            result.routeTask = new TrainScheduleFetchTask(result);
            result.routeTask.execute();
        }
    }
}
