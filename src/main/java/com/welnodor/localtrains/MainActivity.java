/*
 * Builds the search screen and holds its state. onCreate fills both station fields from one
 * adapter over the stations array and restores the last search's stations from the preference file
 * that PreferenceStore names. It then hands this activity to the listeners for the dropdowns, the
 * swap image, the search button and the banner, and those listeners share the package-visible
 * fields below. The options menu offers only the rate dialog. showNewVersionNotification posts an
 * update notice, and startActivityWithAd opens the next screen after possibly showing the
 * interstitial, which relies on onCreate having created interstitialAd.
 */
package com.welnodor.localtrains;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * The search screen: two station fields, the swap image, the time choice and the search button.
 */
public class MainActivity extends Activity {

    boolean adAdded = false;
    LinearLayout adContainer;
    AdView adView;
    InterstitialAd interstitialAd;
    ArrayAdapter<String> stationAdapter;
    /**
     * These receive the saved preference strings, which are also put into the fields as text, so
     * they hold whole dropdown entries such as "Dadar - DR"; each is null when nothing was saved.
     */
    String fromStationCode, toStationCode;
    String trainBwJson;
    int responseCode;
    int timeParam;
    String errorMessage;
    PreferenceStore preferenceHelper;
    SharedPreferences preferences;
    Button searchButton;
    AutoCompleteTextView fromStationField, toStationField;
    RadioGroup radioTime;
    TrainRepository trainRepository;
    /**
     * Null until a search task is assigned to it; the tests read it to wait on that task and its
     * progress dialog.
     */
    LocalsFetchTask searchTask;
    ImageView rotateImage;
    Animation rotateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById below, which would otherwise return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferenceHelper = new PreferenceStore(this);
        preferences = getSharedPreferences(preferenceHelper.prefFileName, MODE_PRIVATE);

        // Both fields share this one adapter, so the filter applied by typing in either field
        // narrows the single list behind both dropdowns.
        stationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                getResources().getStringArray(R.array.stations));
        fromStationField = findViewById(R.id.fromStation);
        toStationField = findViewById(R.id.toStation);
        fromStationField.setAdapter(stationAdapter);
        toStationField.setAdapter(stationAdapter);
        fromStationField.setOnItemClickListener(new FromStationListener(this));
        toStationField.setOnItemClickListener(new ToStationListener(this));

        /**
         * the stations of the last search come back into the fields and the codes
         */
        fromStationCode = preferences.getString("fromkey", null);
        toStationCode = preferences.getString("tokey", null);
        // Passing false sets the text without filtering, so restoring the stations does not pop up
        // a dropdown at start; a null from getString leaves the field empty.
        fromStationField.setText(fromStationCode, false);
        toStationField.setText(toStationCode, false);

        rotateImage = findViewById(R.id.swapImage);
        // Loaded once and kept in a field, so the swap listener can start the same Animation
        // object on each swap.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotateImage.setOnClickListener(new SwapStationsListener(this));

        radioTime = findViewById(R.id.radioTime);
        searchButton = findViewById(R.id.btnGet);
        searchButton.setOnClickListener(new SearchClickListener(this));

        adContainer = findViewById(R.id.adContainer);
        // The listener is set before loadAd so that the load result reaches AdLoadListener; the
        // banner view is built in code, not taken from the layout.
        adView = new AdView(this);
        adView.setAdListener(new AdLoadListener(this));
        adView.loadAd();
        // Created last in onCreate; startActivityWithAd needs it, so calling that method before
        // onCreate would hit a null field.
        interstitialAd = new InterstitialAd(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.rate) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.rate_us)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate, new RateDialogListener(this))
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * tells the user of a new version of the app and what it brings
     */
    void showNewVersionNotification(Context context, String newFeatures) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling createNotificationChannel again with an existing id does not fail, so creating
        // the channel on every call is harmless; the builder below posts to that channel id.
        manager.createNotificationChannel(new NotificationChannel("updates", "New version",
                NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, "updates")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("A new version of Local Trains is available")
                .setContentText(newFeatures)
                .setStyle(new Notification.BigTextStyle().bigText(newFeatures))
                .build();
        // With the fixed id 1, a later notice replaces an earlier one that is still shown instead
        // of adding a second.
        manager.notify(1, notification);
    }

    /**
     * shows the interstitial ad with the given chance, then starts the activity
     */
    void startActivityWithAd(Intent intent, float chance) {
        // nextFloat lies in [0, 1), so a chance of 0 never shows the ad, 1 always does, and 0.25
        // shows it about one time in four; the activity starts either way, right after show
        // returns.
        if (new Random().nextFloat() < chance) {
            interstitialAd.show();
        }
        startActivity(intent);
    }
}
