/*
 * Lists a train's stops by name and time under the train number, taken from the schedule JSON in
 * the intent. It does this only when the jsonSupplied extra is true; otherwise the layout stays
 * unfilled.
 */
package com.welnodor.localtrains;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A train's stops with their times, from the schedule JSON handed over.
 */
public class TrainSchedule extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_schedule);

        Intent intent = getIntent();
        if (intent.getBooleanExtra("jsonSupplied", false)) {
            ((TextView) findViewById(R.id.train_num)).setText(intent.getStringExtra("trainNumber"));
            try {
                // Throws when trainJson is not a JSON object with a "stops" array; the catch below
                // handles that.
                JSONArray stops = new JSONObject(intent.getStringExtra("trainJson")).getJSONArray("stops");
                ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < stops.length(); i++) {
                    JSONObject stop = stops.getJSONObject(i);
                    HashMap<String, String> row = new HashMap<String, String>();
                    // getString throws on a stop without a name or time, and because the adapter
                    // is set only after the loop, one bad stop leaves the whole list empty.
                    row.put("name", stop.getString("name"));
                    row.put("time", stop.getString("time"));
                    rows.add(row);
                }
                ((ListView) findViewById(R.id.stopList)).setAdapter(new SimpleAdapter(this, rows,
                        android.R.layout.simple_list_item_2, new String[]{"name", "time"},
                        new int[]{android.R.id.text1, android.R.id.text2}));
            } catch (JSONException e) {
                // The train number set above stays shown; the failure is logged and reported with
                // a toast.
                Log.e("Schedule", "Failed===>" + e.getMessage());
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }
}
