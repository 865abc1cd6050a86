/*
 * Shared harness for the app's Robolectric tests. Each test gets a DataServer started before it
 * and stopped after it, opens MainTabActivity with launch, and drives the screens with chooseYear,
 * showTab, click and nextStarted. Syncs run as AsyncTasks on real background threads and post
 * their results to the paused main looper, so every step that starts work ends in settle. settle
 * polls until the pool is idle, no progress dialog shows and the looper has nothing queued. rows
 * and text flatten list rows into the strings a user would read, which is what the tests compare.
 */
package com.selvilio.racingyearbook2013;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvilio.racingyearbook2013.activity.MainTabActivity;
import com.selvilio.racingyearbook2013.application.RacingYearbookApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dataserver.DataServer;

/** Runs the app under Robolectric against the data-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected DataServer server;

    @Before
    public void startServer() throws Exception {
        server = new DataServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts MainTabActivity as the launcher does and waits for its first sync. */
    protected MainTabActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.selvilio.racingyearbook2013", MainTabActivity.class.getName());
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, intent);
        // setup() runs create, start, post-create, resume and visible, so any work the activity
        // starts in those callbacks is under way before settle waits for it.
        MainTabActivity main = controller.setup().get();
        settle();
        return main;
    }

    /** Chooses the year in the toolbar spinner and waits for its sync to finish. */
    protected void chooseYear(MainTabActivity main, int year) {
        Spinner spinner = main.findViewById(R.id.yearSpinner);
        // The spinner's positions follow the application's year list, so a year's index in that
        // list is the position to select.
        List<Integer> years = ((RacingYearbookApplication) main.getApplication()).getAvailableYearList();
        spinner.setSelection(years.indexOf(year));
        settle();
    }

    protected static void idleUntil(BooleanSupplier done) {
        // A wall-clock deadline of 20 seconds is needed because background tasks run on real
        // threads, which idling the looper cannot advance.
        long end = System.currentTimeMillis() + 20000;
        do {
            // Runs every task queued on the paused main looper, so results that background threads
            // have posted are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // A short sleep gives background threads time to finish and post before the looper
                // is idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        // One last check after the deadline lets a condition that has just become true pass;
        // otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Selects a tab of MainTabActivity as a tap on its indicator does. */
    protected static void showTab(MainTabActivity main, int tab) {
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
    }

    /** The list of the tab that MainTabActivity shows. */
    protected static ListView shownList(MainTabActivity main) {
        android.widget.TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Each tab's content view holds its own list under the platform list id, so searching the
        // current view finds the list of the tab that is shown.
        return tabHost.getCurrentView().findViewById(android.R.id.list);
    }

    /** Taps a row as the user does. */
    protected static void click(ListView list, int position) {
        // Builds a fresh row view and passes the adapter's id for that position, the same
        // arguments an item-click listener receives from a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    /** The activity that the app started last, or null. */
    protected static Intent nextStarted() {
        // Each call consumes the intent it returns, so repeated calls walk through the started
        // activities until null.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until no task runs, no progress dialog shows and the main looper is idle. */
    protected static void settle() {
        // The executor is declared as a plain Executor; the cast gives access to getActiveCount,
        // which reports whether a task body is still running.
        java.util.concurrent.ThreadPoolExecutor tasks =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // An idle pool alone is not enough, because a finished task may still have its result
            // waiting on the looper. The dialog check covers work that shows progress while it
            // runs.
            return tasks.getActiveCount() == 0 && (dialog == null || !dialog.isShowing())
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Each row's text lines, joined by " | ". */
    protected static List<String> rows(ListView list) {
        // Gives the list a real size, 1080 by 20000 pixels, before rows are built with it as their
        // parent.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds each row afresh, so no row reuses a view from another
            // position.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row));
        }
        return rows;
    }

    protected static String text(View view) {
        // Hidden and gone views add nothing, so a row reads as what the user sees.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = text(group.getChildAt(i));
                if (!child.isEmpty()) {
                    // The separator goes only between non-empty parts. For example, children
                    // "Races", a hidden view and "Horses" give "Races | Horses".
                    text.append(text.length() == 0 ? "" : " | ").append(child);
                }
            }
        }
        return text.toString();
    }
}
