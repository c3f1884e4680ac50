/*
 * Checks the main screen's work that needs no rail API: restoring the last search, picking and
 * swapping stations, refusing bad searches, the rate dialog, the ads and PreferenceStore.
 * RailApiTest reuses start, waitFor, pick and the two station entries through a static import.
 * Each test starts its own activity, and preferences written straight to the LTData file play the
 * part of an earlier run.
 */
package com.welnodor.localtrains;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the main screen does without the rail API. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Written as the dropdown shows them: station name, then code.
     */
    static final String DADAR = "Dadar - DR", THANE = "Thane - TNA";

    /**
     * setup takes the activity through creation, start and resume, so onCreate has wired every
     * listener before a test clicks anything.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** runs the main looper until the condition holds, for at most 20 seconds */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Work posted to the main thread, such as the results of the adapter's background
            // filtering, runs only when the looper is idled here; without this the condition could
            // never become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Also reached after all rounds have run out, and it then fails the test instead of
        // carrying on with a false condition.
        assertTrue(condition.getAsBoolean());
    }

    /** types the entry into the field, then taps it in the dropdown that the typing filtered */
    static void pick(MainActivity activity, AutoCompleteTextView field, String entry) throws InterruptedException {
        field.setText(entry);
        // Typing starts the shared adapter's filtering; waiting until the adapter holds just this
        // entry makes position 0 the picked station.
        waitFor(() -> activity.stationAdapter.getCount() == 1 && entry.equals(activity.stationAdapter.getItem(0)));
        // Calls the listener directly with position 0 and a null parent and view, without opening
        // any popup.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void startShowsTheScreenWithTheLastSearchsStations() {
        // commit writes synchronously, so the values are stored before onCreate reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("LTData", Context.MODE_PRIVATE).edit()
                .putString("fromkey", DADAR).putString("tokey", THANE).commit();

        MainActivity activity = start();

        assertEquals(DADAR, activity.fromStationField.getText().toString());
        assertEquals(THANE, activity.toStationField.getText().toString());
        assertEquals(DADAR, activity.fromStationCode);
        assertEquals(THANE, activity.toStationCode);
        // The stations array is expected to hold eight entries.
        assertEquals(8, activity.stationAdapter.getCount());
        assertEquals(R.id.radioUpcoming, activity.radioTime.getCheckedRadioButtonId());
    }

    @Test
    public void pickingFromEachDropdownKeepsTheEntry() throws Exception {
        MainActivity activity = start();

        pick(activity, activity.fromStationField, DADAR);
        pick(activity, activity.toStationField, THANE);

        assertEquals(DADAR, activity.fromStationCode);
        assertEquals(THANE, activity.toStationCode);
    }

    @Test
    public void swapExchangesTextsAndCodes() throws Exception {
        MainActivity activity = start();
        pick(activity, activity.fromStationField, DADAR);
        pick(activity, activity.toStationField, THANE);

        activity.rotateImage.performClick();

        assertEquals(THANE, activity.fromStationField.getText().toString());
        assertEquals(DADAR, activity.toStationField.getText().toString());
        assertEquals(THANE, activity.fromStationCode);
        assertEquals(DADAR, activity.toStationCode);
        // The swap must start the very Animation object loaded in onCreate.
        assertSame(activity.rotateAnimation, activity.rotateImage.getAnimation());
    }

    @Test
    public void searchRefusesWhatItCannotSend() throws Exception {
        MainActivity activity = start();

        // Text that is typed but not picked counts as no station, even though it matches the start
        // of an entry.
        activity.fromStationField.setText("Dadar");
        pick(activity, activity.toStationField, THANE);
        activity.searchButton.performClick();
        assertEquals("Please Select a station from the dropdown list", ShadowToast.getTextOfLatestToast());

        // Picking the same entry in both fields gives the same-station refusal.
        pick(activity, activity.fromStationField, THANE);
        activity.searchButton.performClick();
        assertEquals("Both From and To stations are same", ShadowToast.getTextOfLatestToast());

        pick(activity, activity.fromStationField, DADAR);
        ((RadioButton) activity.findViewById(R.id.radioAllTime)).performClick();
        // With no active network the search stops before any task starts, yet timeParam is already
        // 1 for the all-time choice and both entries are already saved.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        activity.searchButton.performClick();
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(activity.searchTask);
        assertEquals(1, activity.timeParam);
        SharedPreferences saved = activity.getSharedPreferences("LTData", Context.MODE_PRIVATE);
        assertEquals(DADAR, saved.getString("fromkey", null));
        assertEquals(THANE, saved.getString("tokey", null));
    }

    @Test
    public void rateUsOpensTheStoreListing() {
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.rate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.welnodor.localtrains", market.getDataString());
        assertEquals("Thanks for rating us", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsShowTheBannerOnceAndTheInterstitialByItsChance() {
        MainActivity activity = start();
        // onCreate has already loaded the banner once, so still finding one child after a second
        // load shows that the banner is added only once.
        activity.adView.loadAd();
        assertEquals(1, activity.adContainer.getChildCount());
        assertSame(activity.adView, activity.adContainer.getChildAt(0));

        Intent next = new Intent(activity, TrainSchedule.class);
        // Chances of 0 and 1 make the random draw certain either way, and the next activity starts
        // in both cases.
        activity.startActivityWithAd(next, 0f);
        assertNull(ShadowDialog.getLatestDialog());
        assertSame(next, shadowOf(activity).getNextStartedActivity());

        activity.startActivityWithAd(next, 1f);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertSame(next, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void preferenceStoreKeepsValuesInTheNamedFile() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore store = new PreferenceStore(context);

        // Values go to the file named "first"; reading "second" returns the defaults, and the raw
        // read below shows that the store used the named file.
        store.saveInt(context, "first", "count", 13);
        store.saveString(context, "first", "text", "new");

        assertEquals(13, store.getInt(context, "first", "count", 12));
        assertEquals("new", store.getString(context, "first", "text", null));
        assertEquals(12, store.getInt(context, "second", "count", 12));
        assertNull(store.getString(context, "second", "text", null));
        assertEquals(13, context.getSharedPreferences("first", Context.MODE_PRIVATE).getInt("count", 0));
    }
}
