/*
 * Fetches the local trains between the two chosen stations and, on success, opens TrainBwResult
 * with the raw JSON. onPreExecute locks the search button and shows a blocking progress dialog.
 * doInBackground derives the station codes, calls the API and writes responseCode, errorMessage
 * and trainBwJson into the MainActivity. onPostExecute reads those fields on the main thread to
 * navigate or show a message, then dismisses the dialog and re-enables the button. A null result
 * means the outcome is in responseCode; false means an unexpected exception.
 */
package com.welnodor.localtrains;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * to fetch the list of trains between the selected stations from the rail API
 */
class LocalsFetchTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Version number and feature text read only from a successful response, compared with the
     * stored version in onPostExecute.
     */
    private int latestVersionCode;
    private String newFeatures;
    private MainActivity activity;
    ProgressDialog progressDialog;
    TextView messageView;
    /**
     * Codes parsed from the selections, also handed to TrainBwResult as given_fscode and
     * given_tscode.
     */
    String fromCode = null, toCode = null;

    LocalsFetchTask(MainActivity activity) {
        this.activity = activity;
        // Looked up here, so the activity's layout must already be set when the task is built.
        messageView = this.activity.findViewById(R.id.message);
        progressDialog = new ProgressDialog(this.activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Stops a second search from starting while this one runs; onPostExecute makes the button
        // clickable again.
        this.activity.findViewById(R.id.btnGet).setClickable(false);
        messageView.setText("");
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        // Selections have the form name, hyphen, code: "Alpha - ALP" splits to " ALP" at index 1,
        // trimmed to "ALP".
        fromCode = activity.fromStationCode.split("-")[1].trim();
        toCode = activity.toStationCode.split("-")[1].trim();

        // Null means handled, including known failures whose message is in errorMessage. False
        // means an unexpected exception.
        Boolean result = null;

        try {
            // Cleared first so a failed request leaves no body from an earlier search.
            activity.trainBwJson = null;

            // timeParam is 0, or 1 when SearchClickListener found the "All time" radio button
            // checked.
            URL url = new URL( "https://trains-api.example/railapi/v1/locals?tag=its&fscode=" +
                    fromCode +
                    "&tscode=" + toCode + "&time=" + activity.timeParam);

            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            connection.setRequestProperty("Authorization", "YOUR_API_KEY");
            // Only HTTP 200 reads the body; any other status becomes responseCode 500 with the
            // busy message.
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStreamReader is = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder builder = new StringBuilder();
                int ch;
                while ((ch = is.read()) != -1) {
                    builder.append((char) ch);
                }
                is.close();
                activity.trainBwJson = builder.toString();
                Log.e("train_bw_json",activity.trainBwJson);

                JSONObject object = new JSONObject(activity.trainBwJson);
                // The body carries its own response_code, separate from the HTTP status; a missing
                // key throws JSONException, reported as a busy server.
                activity.responseCode = object.getInt("response_code");

                if (activity.responseCode == 200){
                    latestVersionCode = object.getInt("latest_version_code");
                    newFeatures = object.getString("new_features");
                }
                if (activity.responseCode != 200) {
                    activity.errorMessage = object.optString("error", "Railways Server is little busy. Please try after sometime");
                    result = null;
                }
            } else {
                activity.responseCode = 500;
                activity.errorMessage = "Railways Server is little busy. Please try after sometime";
                result = null;
            }

        } catch (Exception e) {
            Log.e("Async", "Failed===>" + e.getMessage());
            // Bad URL or JSON count as a server problem and other IO failures, timeouts included,
            // as a connection problem; both keep result null so errorMessage is shown.
            if ((e instanceof MalformedURLException) || (e instanceof JSONException)) {
                activity.responseCode = 500;
                activity.errorMessage = "Railways Server is little busy. Please try after sometime";
                result = null;
            } else if (e instanceof IOException) {
                activity.responseCode = 500;
                activity.errorMessage = "Please check your internet connection and try again.";
                result = null;
            } else {
                // Any other exception returns false, reported with a generic text and toast.
                result = false;
            }

        }

        return result;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        activity.findViewById(R.id.message).setVisibility(View.VISIBLE);
        if (result == null) {
            if (activity.responseCode == 200) {
                // With nothing stored the default 12 is compared: a server value of 14 shows the
                // notification and saves 14, so the next search compares 14 < 14 and stays quiet.
                if (activity.preferenceHelper.getInt(activity, activity.preferenceHelper.prefFileName, activity.preferenceHelper.latestVersionCodeKey, 12) < latestVersionCode){
                    activity.showNewVersionNotification(activity,newFeatures);
                    activity.preferenceHelper.saveString(activity,activity.preferenceHelper.prefFileName,activity.preferenceHelper.latestVersionFeaturesKey,newFeatures);
                    activity.preferenceHelper.saveInt(activity,activity.preferenceHelper.prefFileName,activity.preferenceHelper.latestVersionCodeKey,latestVersionCode);
                }
                messageView.setText("");
                Intent trainResultIntent = new Intent(this.activity, TrainBwResult.class);
                trainResultIntent.putExtra("train_bw_json", activity.trainBwJson);
                trainResultIntent.putExtra("given_fscode", fromCode);
                trainResultIntent.putExtra("given_tscode", toCode);
                trainResultIntent.putExtra("local", true);
                activity.startActivityWithAd(trainResultIntent, 0.5f);
            } else if (activity.responseCode == 503) {
                messageView.setText(activity.errorMessage);

            } else if (activity.responseCode != 999) {

                messageView.setText(activity.errorMessage);
            }
        }
        else {
            messageView.setText("Something went wrong. Please retry after sometime");
            Toast.makeText(this.activity, "Something went wrong",
                    Toast.LENGTH_LONG).show();
        }
        // Reached on every outcome handled above, so the dialog closes and the button is restored.
        progressDialog.dismiss();
        activity.findViewById(R.id.btnGet).setClickable(true);
    }
}
