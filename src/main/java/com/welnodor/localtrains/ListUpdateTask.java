/*
 * Runs TrainBwResult.parseTrains off the main thread, then on the main thread either fills the
 * list with populateList or shows an error toast. The Boolean flag is null on success and false
 * when parsing threw.
 */
package com.welnodor.localtrains;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

/**
 * parses the trains in the background and then updates the list
 */
class ListUpdateTask extends AsyncTask<Void, Void, Boolean> {

    private TrainBwResult result;

    ListUpdateTask(TrainBwResult result) {
        this.result = result;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = null;

        try {
            // this.result is the TrainBwResult screen, while the unqualified result is the local
            // flag; only an exception changes the flag from null.
            this.result.parseTrains();
            result = null;
            Log.e("Async", "Started");
        } catch (Exception e) {
            result = false;
            Log.e("Async", "Failed");
        }

        return result;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Null is the success signal, so any parse exception leads to the toast and leaves the
        // list untouched.
        if (result == null) {
            this.result.populateList();
            Log.e("Async", "List updated");
        } else {
            Toast.makeText(this.result, "Something went wrong",
                    Toast.LENGTH_LONG).show();
            Log.e("Async", "List not updated");
        }
    }

}
