/*
 * Fetches one train's schedule and, depending on TrainBwResult.localOnly, opens TrainSchedule
 * directly or shows a menu dialog whose buttons lead there or to a live-status toast. onPreExecute
 * shows a blocking progress dialog; doInBackground calls the API with trainNumber and writes
 * trainJson, responseCode and errorMessage into the TrainBwResult; onPostExecute dismisses the
 * dialog and branches on those fields. As in LocalsFetchTask, null means the outcome is in
 * responseCode and false means an unexpected exception.
 */
package com.welnodor.localtrains;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * fetching the schedule of the selected train from the rail API
 */

class TrainScheduleFetchTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The result screen serves as the Context for dialogs and holds the shared state; both menu
     * listeners read it through this field.
     */
    final TrainBwResult result;
    ProgressDialog progressDialog;

    TrainScheduleFetchTask(TrainBwResult result) {
        this.result = result;
        progressDialog = new ProgressDialog(this.result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        // Not cancelable, so only onPostExecute closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean fetchResult = null;

        try {
            URL url = new URL(
                    "https://trains-api.example/railapi/v1/localSch?tag=its&train_num="
                            + result.trainNumber);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            connection.setRequestProperty("Authorization", "YOUR_API_KEY");
            // Only HTTP 200 reads the body; other statuses become responseCode 500 with the busy
            // message.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader is = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder builder = new StringBuilder();
                int ch;
                while ((ch = is.read()) != -1) {
                    builder.append((char) ch);
                }
                is.close();
                // The raw schedule JSON is kept to be passed on as "trainJson".
                result.trainJson = builder.toString();
                Log.e("train_json", result.trainJson);
                JSONObject object = new JSONObject(result.trainJson);
                // A missing response_code throws JSONException, reported as a busy server; a
                // non-200 code takes the server's error text or the default.
                result.responseCode = object.getInt("response_code");
                if (result.responseCode != 200) {
                    result.errorMessage = object.optString("error", "Railways Server is little busy. Please try after sometime");
                    fetchResult = null;
                }
            } else {
                result.responseCode = 500;
                result.errorMessage = "Railways Server is little busy. Please try after sometime";
                fetchResult = null;
            }

        } catch (Exception e) {
            // Set first as a fallback; the branches below overwrite it for URL, JSON and IO
            // failures.
            result.errorMessage = "This train's details is currently not available ";
            Log.e("Async", "Failed===>" + e.getMessage());
            if ((e instanceof MalformedURLException) || (e instanceof JSONException)) {
                result.responseCode = 500;
                result.errorMessage = "Railways Server is little busy. Please try after sometime";
                fetchResult = null;
            } else if (e instanceof IOException) {
                result.responseCode = 500;
                result.errorMessage = "Please Check your internet connection and try again.";
                fetchResult = null;
            } else {
                fetchResult = false;
            }
        }
        return fetchResult;
    }

    @Override
    protected void onPostExecute(Boolean fetchResult) {
        super.onPostExecute(fetchResult);

        // Checked first so a dialog that is no longer showing is left alone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (fetchResult == null) {
            // localOnly picks the path: false shows the menu dialog, true opens TrainSchedule
            // directly with the same extras ScheduleClickListener sends.
            if (result.responseCode == 200 && !result.localOnly) {
                LayoutInflater inflater = result.getLayoutInflater();
                // Inflated with a null parent because it becomes the dialog's content view; the
                // view, builder and dialog are kept on result.
                result.menuView = inflater.inflate(R.layout.menu_dialog, null);
                result.dialogBuilder = new AlertDialog.Builder(result);
                result.dialogBuilder.setView(result.menuView);
                result.menuDialog = result.dialogBuilder.show();

                // Both listeners get this task so that, when clicked, they can reach result with
                // its trainNumber and trainJson.
                result.menuView.findViewById(R.id.button1).setOnClickListener(new ScheduleClickListener(this));

                result.menuView.findViewById(R.id.button2).setOnClickListener(new LiveStatusClickListener(this));

            } else if (result.responseCode == 200 && result.localOnly) {
                Intent trainRouteIntent = new Intent(result.getApplicationContext(), TrainSchedule.class);
                trainRouteIntent.putExtra("jsonSupplied", true);
                trainRouteIntent.putExtra("trainNumber", result.trainNumber);
                trainRouteIntent.putExtra("trainJson", result.trainJson);
                result.startActivity(trainRouteIntent);

            } else {
                // Any non-200 code, including the 500 set above, shows errorMessage in an alert
                // whose Ok button uses DismissClickListener.
                AlertDialog.Builder alert = new AlertDialog.Builder(result);
                alert.setMessage(result.errorMessage);
                alert.setNegativeButton("Ok", new DismissClickListener(this));
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        } else {
            // A false flag gets only a generic toast; errorMessage is not shown.
            Toast.makeText(result, "Something went wrong",
                    Toast.LENGTH_LONG).show();
        }
    }

}
