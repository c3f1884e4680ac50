/*
 * Runs the app's network paths against an HTTPS server that must already be listening on the local
 * port 443. It covers searches from the main screen, the results list, a train's schedule, the
 * failure paths and the one-time update notice. @Before waits for that port, and search drives a
 * full search and waits on its task. results and resultsIntent open TrainBwResult on hand-made
 * JSON, while rows and tapFirstTrain read and tap the lists. The expected texts match answers
 * built from the server's timetable.
 */
package com.welnodor.localtrains;

import static com.welnodor.localtrains.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the app does through the rail API, against its stand-in (stubs/railapi/) that the build starts. */
@RunWith(RobolectricTestRunner.class)
public class RailApiTest {

    /** Dadar to Thane in the stand-in's timetable: number, name, time at Dadar, time at Thane */
    static final List<String> DADAR_TO_THANE = Arrays.asList(
            "95001 Titwala Slow 05:45 06:12", "95011 Kalyan Fast 07:12 07:40",
            "95021 Thane Slow 09:30 09:57", "95031 Kalyan Slow 13:55 14:22",
            "95041 Titwala Fast 18:30 18:58", "95051 Kalyan Slow 23:00 23:27");

    @Before
    public void railApiIsUp() throws Exception {
        // Each probe opens a socket and closes it at once; a refused connection returns false, and
        // waitFor retries until its limit, then fails the test.
        waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    static void search(MainActivity activity, String from, String to, int timeButton) throws Exception {
        pick(activity, activity.fromStationField, from);
        pick(activity, activity.toStationField, to);
        ((RadioButton) activity.findViewById(timeButton)).performClick();
        activity.searchButton.performClick();
        // Waits on the task assigned to searchTask; a search that starts no task leaves the field
        // null, and this lambda would then throw.
        waitFor(() -> activity.searchTask.getStatus() == AsyncTask.Status.FINISHED);
        // The progress dialog must have been shown during the fetch and must be dismissed once the
        // fetch has finished.
        assertTrue(ShadowDialog.getShownDialogs().contains(activity.searchTask.progressDialog));
        assertFalse(activity.searchTask.progressDialog.isShowing());
    }

    static TrainBwResult results(Intent intent) {
        // Full setup runs onCreate, which starts ListUpdateTask on the given JSON.
        return Robolectric.buildActivity(TrainBwResult.class, intent).setup().get();
    }

    static Intent resultsIntent(String trainNumber, boolean local) {
        // Builds one train whose number the caller picks; the tests expect 95011 to have a
        // schedule and 99999 not to. local true makes a tap fetch the schedule, and false opens
        // the train menu.
        return new Intent(RuntimeEnvironment.getApplication(), TrainBwResult.class)
                .putExtra("train_bw_json", "{\"trains\":[{\"train_num\":\"" + trainNumber
                        + "\",\"train_name\":\"Kalyan Fast\",\"from_time\":\"07:12\",\"to_time\":\"07:40\"}]}")
                .putExtra("given_fscode", "DR").putExtra("given_tscode", "TNA").putExtra("local", local);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the texts of each row of the list, once it is filled */
    static List<String> rows(Activity activity, int listId) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        // The list fills only after ListUpdateTask ends, so reading it earlier would find no
        // adapter.
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built through the adapter, and its TextView children are joined
            // with spaces, giving strings like "95011 Kalyan Fast 07:12 07:40"; a row holding
            // anything but TextViews would throw here.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                texts.add(((TextView) row.getChildAt(j)).getText().toString());
            }
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    static void tapFirstTrain(TrainBwResult result) throws Exception {
        ListView list = (ListView) result.findViewById(R.id.trainList);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A tap starts no route task on the menu path or without a network, so the wait runs only
        // when a task is set.
        if (result.routeTask != null) {
            waitFor(() -> result.routeTask.getStatus() == AsyncTask.Status.FINISHED);
        }
    }

    @Test
    public void searchOpensTheResultsWithTheTimetablesTrains() throws Exception {
        MainActivity activity = start();

        search(activity, DADAR, THANE, R.id.radioAllTime);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("DR", intent.getStringExtra("given_fscode"));
        assertEquals("TNA", intent.getStringExtra("given_tscode"));
        // The local flag is expected to be true for this pair of stations.
        assertTrue(intent.getBooleanExtra("local", false));
        assertEquals(DADAR_TO_THANE, rows(results(intent), R.id.trainList));
    }

    @Test
    public void upcomingSearchListsOnlyTheTrainsStillToLeave() throws Exception {
        MainActivity activity = start();
        // The minute is read both before and after the search, since it can turn over while the
        // request runs, and the list for either minute is accepted.
        String before = LocalTime.now().toString().substring(0, 5);
        search(activity, DADAR, THANE, R.id.radioUpcoming);
        String after = LocalTime.now().toString().substring(0, 5);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // With no trains there is no results screen, hence the null intent, and the message line
        // must then say why.
        List<String> shown = intent == null ? new ArrayList<>() : rows(results(intent), R.id.trainList);
        List<String> fromBefore = new ArrayList<>(DADAR_TO_THANE), fromAfter = new ArrayList<>(DADAR_TO_THANE);
        // substring(length - 11) keeps departure and arrival, such as "07:12 07:40". That string
        // compares greater than "07:12" because it is longer, so a train leaving in the current
        // minute is kept, as the server's greater-or-equal check does.
        fromBefore.removeIf(train -> train.substring(train.length() - 11).compareTo(before) < 0);
        fromAfter.removeIf(train -> train.substring(train.length() - 11).compareTo(after) < 0);
        assertTrue(shown + " at " + before, shown.equals(fromBefore) || shown.equals(fromAfter));
        if (shown.isEmpty()) {
            assertEquals("No trains found from Dadar to Thane for the rest of the day", text(activity, R.id.message));
        }
    }

    @Test
    public void serverErrorShowsItsTextInTheMessageLine() throws Exception {
        MainActivity activity = start();

        search(activity, "Titwala - TL", "Kalyan - KYN", R.id.radioAllTime);

        // The server's error text is expected in the message line, with no results screen opened
        // and the search button usable again.
        assertEquals("No trains found from Titwala to Kalyan", text(activity, R.id.message));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.searchButton.isClickable());
    }

    @Test
    public void newVersionIsAnnouncedOnce() throws Exception {
        MainActivity activity = start();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        String features = "Search upcoming trains only, and see a train's schedule with one tap.";

        search(activity, DADAR, THANE, R.id.radioAllTime);

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Expects exactly one notice, with the server's new_features as its text, and the version
        // code and features saved under LatestVersionCode and LatestVersionFeatures.
        assertEquals(1, posted.size());
        assertEquals(features, posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        SharedPreferences stored = activity.getSharedPreferences("LTData", Context.MODE_PRIVATE);
        assertEquals(13, stored.getInt("LatestVersionCode", 0));
        assertEquals(features, stored.getString("LatestVersionFeatures", null));

        // After the shown notices are cleared, a second search with the same version code already
        // saved must post none.
        manager.cancelAll();
        search(activity, DADAR, THANE, R.id.radioAllTime);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void resultsShowTheRouteAToastForABadBodyAndGoBack() throws Exception {
        // A body that is not JSON makes parsing fail; the toast is awaited because parsing runs
        // off the main thread.
        TrainBwResult result = results(resultsIntent("95011", true).putExtra("train_bw_json", "Service Unavailable"));

        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("DR to TNA", text(result, R.id.route));

        result.findViewById(R.id.btnBack).performClick();
        // The back button acts as the system back key, which finishes the activity.
        assertTrue(result.isFinishing());
    }

    @Test
    public void tappingATrainOpensItsSchedule() throws Exception {
        TrainBwResult result = results(resultsIntent("95011", true));

        tapFirstTrain(result);

        Intent intent = shadowOf(result).getNextStartedActivity();
        TrainSchedule schedule = Robolectric.buildActivity(TrainSchedule.class, intent).setup().get();
        assertEquals("95011", text(schedule, R.id.train_num));
        // Each stop row joins the stop name and its time.
        assertEquals(Arrays.asList("Chhatrapati Shivaji Maharaj Terminus 07:02", "Dadar 07:12", "Thane 07:40",
                "Kalyan 08:01"), rows(schedule, R.id.stopList));
    }

    @Test
    public void failedScheduleFetchShowsWhyAndNoNetworkGivesTheToast() throws Exception {
        TrainBwResult result = results(resultsIntent("99999", true));

        tapFirstTrain(result);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert carries the server's error text, and no schedule opens; the negative button
        // dismisses the alert.
        assertEquals("No schedule found for train 99999", shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(result).getNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());

        shadowOf((ConnectivityManager) result.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing routeTask keeps tapFirstTrain from waiting on the earlier, finished task, and
        // the null check after the tap shows that no new task started.
        result.routeTask = null;
        tapFirstTrain(result);
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(result.routeTask);
    }

    @Test
    public void trainMenuOffersScheduleAndLiveStatus() throws Exception {
        TrainBwResult result = results(resultsIntent("95011", false));

        tapFirstTrain(result);
        // A non-local train opens the menu dialog instead of a schedule.
        assertTrue(result.menuDialog.isShowing());
        assertNull(shadowOf(result).getNextStartedActivity());

        // The first button opens the schedule with the fetched JSON; the second shows a toast.
        result.menuView.findViewById(R.id.button1).performClick();
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(TrainSchedule.class.getName(), intent.getComponent().getClassName());
        assertEquals("95011", intent.getStringExtra("trainNumber"));
        assertTrue(intent.getStringExtra("trainJson").contains("\"stops\""));

        result.menuView.findViewById(R.id.button2).performClick();
        assertEquals("User will be taken to Live Train Status Activity", ShadowToast.getTextOfLatestToast());
    }
}
