/*
 * Validates the two station selections, saves them, picks the time parameter and starts a
 * LocalsFetchTask when the network is up. Each rejected case ends with a toast and sends no
 * request.
 */
package com.welnodor.localtrains;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.Toast;

class SearchClickListener implements View.OnClickListener {

    private MainActivity activity;

    SearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.searchButton.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);


        // Codes are set by a dropdown pick or a swap and must contain a hyphen, because
        // LocalsFetchTask reads the part after it.
        if ((activity.fromStationCode == null || activity.toStationCode == null) ||
                (!(activity.fromStationCode.contains("-")) || !(activity
                        .toStationCode.contains("-")))) {

            Toast.makeText(activity,
                    "Please Select a station from the dropdown list",
                    Toast.LENGTH_LONG).show();

        } else if (activity.fromStationCode.equals(activity.toStationCode)) {

            Toast.makeText(activity, "Both From and To stations are same",
                    Toast.LENGTH_LONG).show();
        }

        else {

            /**
             * this is done for logging purpose
             */
            Log.e("selectedFscode", activity.fromStationCode);
            Log.e("selectedTscode", activity.toStationCode);

            /**
             * saving the selected stations for use next time---
             */
            String fromKey = activity.fromStationField.getText().toString();
            // The visible field texts, not the codes, are saved under fromkey and tokey for the
            // next launch.
            String toKey = activity.toStationField.getText().toString();

            SharedPreferences.Editor editor = activity.preferences.edit();
            editor.putString("fromkey", fromKey);
            editor.putString("tokey", toKey);
            editor.apply();


            // Reset to 0 on each search; only the radio button labelled "All time" switches it to
            // 1, which LocalsFetchTask sends as the time query value.
            activity.timeParam=0;

            int selectedId = activity.radioTime.getCheckedRadioButtonId();


             RadioButton timeButton = activity.findViewById(selectedId);

             String timeType = timeButton.getText().toString();


            if(timeType.equals("All time")) {
                activity.timeParam = 1;
            }




            // A fresh repository is built on each click to check connectivity before any request.
            activity.trainRepository = new TrainRepository(activity.getApplicationContext());

            if (!activity.trainRepository.isNetworkAvailable()) {

                Toast.makeText(activity.getApplicationContext(),
                        "No Internet connection", Toast.LENGTH_LONG).show();

            } else {
                /**
                 * fetching the train Between the base stations
                 */
                activity.searchTask = new LocalsFetchTask(activity);
                // A new task is made for each search because an AsyncTask instance can be executed
                // only once.
                activity.searchTask.execute();

            }
        }
    }
}
