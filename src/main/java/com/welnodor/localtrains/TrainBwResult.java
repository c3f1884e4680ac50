/*
 * Lists the trains between two stations from the JSON that the search put in the intent. onCreate
 * stores that JSON and the local flag, shows the route from the two code extras, wires the back
 * button and hands over to ListUpdateTask. parseTrains turns the JSON into rows in trains, and
 * populateList binds them. populateList therefore needs a successful parseTrains first, or trains
 * is still null. The package-visible fields are shared with the listener and task classes.
 */
package com.welnodor.localtrains;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trains between the two stations of a search.
 */
public class TrainBwResult extends Activity {

    /**
     * These keys name both the JSON fields read for each train and the adapter columns, in the
     * same order as the view ids in populateList, so a new column must be added in both places.
     */
    private static final String[] TRAIN_KEYS = {"train_num", "train_name", "from_time", "to_time"};

    String trainJson, trainNumber;
    TrainRepository trainRepository;
    TrainScheduleFetchTask routeTask;
    int responseCode;
    String errorMessage;
    boolean localOnly;
    View menuView;
    AlertDialog.Builder dialogBuilder;
    AlertDialog menuDialog;
    private String trainBwJson;
    private ArrayList<HashMap<String, String>> trains;
    private ListView trainList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_bw_result);

        Intent intent = getIntent();
        trainBwJson = intent.getStringExtra("train_bw_json");
        localOnly = intent.getBooleanExtra("local", false);

        ((TextView) findViewById(R.id.route)).setText(intent.getStringExtra("given_fscode") + " to "
                + intent.getStringExtra("given_tscode"));
        trainList = findViewById(R.id.trainList);
        findViewById(R.id.btnBack).setOnClickListener(new BackClickListener(this));

        new ListUpdateTask(this).execute();
    }

    /**
     * reads the trains of the JSON; runs off the UI thread
     */
    void parseTrains() throws JSONException {
        // A body that is not a JSON object with a "trains" array, such as "Service Unavailable",
        // throws here, and the exception goes to the caller.
        JSONArray array = new JSONObject(trainBwJson).getJSONArray("trains");
        ArrayList<HashMap<String, String>> parsed = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject train = array.getJSONObject(i);
            HashMap<String, String> row = new HashMap<String, String>();
            for (String key : TRAIN_KEYS) {
                row.put(key, train.getString(key));
            }
            parsed.add(row);
        }
        // Assigned only after every train has parsed, so a missing key in any train leaves trains
        // unchanged instead of half filled.
        trains = parsed;
    }

    void populateList() {
        trainList.setAdapter(new SimpleAdapter(this, trains, R.layout.train_row, TRAIN_KEYS,
                new int[]{R.id.train_num, R.id.train_name, R.id.from_time, R.id.to_time}));
        trainList.setOnItemClickListener(new TrainItemClickListener(this));
    }
}
