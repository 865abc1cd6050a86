/*
 * Tests the screens reached from the main tabs with 2026 chosen. They cover the race list's sort
 * buttons; the results screen a race tap opens, with payoffs, exotic wagers, starters and
 * scratches; the chart row, which saves a PDF and opens it; the replay row, which plays one race
 * in ReplayActivity and sends another to an outside viewer; and search. openResults taps a Races
 * row and builds the results activity from the intent the app starts. search builds
 * SearchListActivity as the search dialog does, using the app data that RecordingSearchManager
 * records. Tests that stop the server start a new one so the shared teardown has one to stop.
 */
package com.selvilio.racingyearbook2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.selvilio.racingyearbook2013.activity.HorseListActivity;
import com.selvilio.racingyearbook2013.activity.JockeyListActivity;
import com.selvilio.racingyearbook2013.activity.MainTabActivity;
import com.selvilio.racingyearbook2013.activity.RaceListActivity;
import com.selvilio.racingyearbook2013.activity.ReplayActivity;
import com.selvilio.racingyearbook2013.activity.ResultsListActivity;
import com.selvilio.racingyearbook2013.activity.SearchListActivity;
import com.selvilio.racingyearbook2013.activity.TrackListActivity;
import com.selvilio.racingyearbook2013.shadow.RecordingSearchManager;
import com.selvilio.racingyearbook2013.task.GetResultsRaceAsyncTask;
import com.selvilio.racingyearbook2013.util.VideoHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class RaceJobsTest extends AppTestCase {

    @Test
    public void raceListSortsByNameDateAndGradeAndGoesBack() {
        MainTabActivity main = launch();
        chooseYear(main, 2026);
        // Row 2 of the Jockeys tab is "Velez, John R", whose races are listed here.
        showTab(main, 2);
        click(shownList(main), 2);
        RaceListActivity races = Robolectric.buildActivity(RaceListActivity.class, nextStarted()).setup().get();
        assertEquals("John R Velez", ((TextView) races.findViewById(R.id.tv_title)).getText().toString());
        // Date order is newest first: Maple Cup 06/27, Allowance 05/02, Twin Spires Stakes 05/01,
        // Santa Anita Derby 04/04.
        assertOrder(races, R.id.btn_date, "Maple Cup", "Allowance Optional Claiming", "Twin Spires Stakes", "Santa Anita Derby");
        races.findViewById(R.id.btn_name).performClick();
        assertOrder(races, R.id.btn_name, "Allowance Optional Claiming", "Maple Cup", "Santa Anita Derby", "Twin Spires Stakes");
        races.findViewById(R.id.btn_grade).performClick();
        // Grade order runs Gr.1, Gr.2, Gr.3, then the ungraded Allowance race.
        assertOrder(races, R.id.btn_grade, "Santa Anita Derby", "Twin Spires Stakes", "Maple Cup", "Allowance Optional Claiming");
        races.findViewById(R.id.btn_date).performClick();
        // Pressing Date again restores the first order and its highlight.
        assertOrder(races, R.id.btn_date, "Maple Cup", "Allowance Optional Claiming", "Twin Spires Stakes", "Santa Anita Derby");

        // The back row finishes the activity.
        races.findViewById(R.id.rl_back).performClick();
        assertTrue(races.isFinishing());
    }

    @Test
    public void aTapOnARaceShowsItsResults() {
        // Row 2 of 2026's Races tab is the Santa Anita Derby.
        ResultsListActivity results = openResults(launch(), 2);
        assertEquals("Santa Anita Derby - Gr.1", ((TextView) results.findViewById(R.id.tv_name)).getText().toString());
        // The replay row names its provider; the chart row has a single line.
        assertEquals(Arrays.asList("Race Replay | Provided by Replay Network", "Race Chart"),
                rows(results.findViewById(R.id.list_video_chart)));
        // Under Show, Place and Win, the winner's row carries three prices, the second horse two
        // and the third one.
        assertEquals(Arrays.asList(
                "Payoffs", "Show | Place | Win",
                "3 | Golden Meadow | $3.00 | $4.40 | $7.20",
                "1 | River Runner | $3.80 | $5.60",
                "5 | Night Owl | $4.20",
                "Exotic Wagers", "$2.00 Exacta | 3-1 | $31.40", "$1.00 Trifecta | 3-1-5 | $88.90",
                "Starters",
                "3 | Golden Meadow | Jockey: Maria Lopez | Owner: Green Hill Stable | Trainer: Robert Baker",
                "1 | River Runner | Jockey: John R Velez | Owner: Peter Wells | Trainer: Anne M Carter",
                "5 | Night Owl | Jockey: Luis Ortiz | Owner: Peter Wells | Trainer: Robert Baker",
                "6 | Desert Wind | Jockey: Luis Ortiz | Owner: Green Hill Stable | Trainer: Anne M Carter",
                "Scratches", "Silver Lining (Veterinarian)",
                "Powered by Selvilio Corporation"), rows(results.getListView()));
        // Row 2 of the adapter is the winner's payoff row.
        View payoff = results.getListView().getAdapter().getView(2, null, results.getListView());
        TextView number = payoff.findViewById(R.id.tv_program_number);
        assertEquals(0xFF0000FF, ((android.graphics.drawable.ColorDrawable) number.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, number.getCurrentTextColor());

        // A race that the server does not know.
        new GetResultsRaceAsyncTask(results).execute("XX", 2026, 1, 1, 1, "D", "USA");
        settle();
        assertEquals(results.getString(R.string.error_misc_race_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chartRowSavesThePdfAndOpensIt() throws Exception {
        ResultsListActivity results = openResults(launch(), 2);
        // Position 1 of the video and chart list is the Race Chart row.
        click(results.findViewById(R.id.list_video_chart), 1);
        settle();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        // The PDF is offered through the app's FileProvider authority under the download path,
        // with the file name as the last segment.
        assertEquals("content://com.selvilio.racingyearbook2013.fileprovider/download/" + uri.getLastPathSegment(),
                uri.toString());
        File file = new File(new File(Environment.getExternalStorageDirectory(), "download"), uri.getLastPathSegment());
        // ISO-8859-1 maps each byte to one character, so the PDF's binary parts survive the
        // conversion to a String.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        // The header check shows the saved file is a PDF, and the text check shows it is the chart
        // of this race, whose winner is Golden Meadow.
        assertTrue(pdf.contains("(1. Golden Meadow)"));

        // With the server down, the same tap fails and shows the PDF error toast.
        server.stop();
        click(results.findViewById(R.id.list_video_chart), 1);
        settle();
        assertEquals(results.getString(R.string.error_misc_pdf_download), ShadowToast.getTextOfLatestToast());
        server = new dataserver.DataServer().start();
    }

    @Test
    public void videoRowPlaysProviderRInTheAppAndOpensOthersOutside() throws Exception {
        MainTabActivity main = launch();
        ResultsListActivity results = openResults(main, 2);
        click(results.findViewById(R.id.list_video_chart), 0);
        settle();
        Intent replay = nextStarted();
        assertEquals(ReplayActivity.class.getName(), replay.getComponent().getClassName());
        // The replay address includes the race's track, date and number: SA, 2026-04-04, 9.
        assertEquals("http://replay.yearbook.example/progressive/SA-2026-04-04-9.mp4", replay.getDataString());
        ReplayActivity player = Robolectric.buildActivity(ReplayActivity.class, replay).setup().get();
        // A progress dialog shows until the player reports that it is prepared.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        VideoView video = player.findViewById(R.id.video);
        // The prepared callback closes the dialog and shows the provider's name in a toast.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Video provided by Replay Network", ShadowToast.getTextOfLatestToast());
        ReplayActivity failed = Robolectric.buildActivity(ReplayActivity.class, replay).setup().get();
        // A player error also closes the dialog.
        shadowOf((VideoView) failed.findViewById(R.id.video)).getOnErrorListener().onError(null, 1, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Each run times the whole image, which comes 50 ms after its headers.
        server.imageDelayMillis = 50;
        double speed = VideoHelper.getConnectionSpeed();
        // Integer division gives 59917 / 128 = 468, and 468 / 0.05 = 9360.0, so the speed must be
        // above zero and at most 9360.0. The 50 ms delay keeps each timed run from taking less
        // than 0.05 s.
        assertTrue(String.valueOf(speed), speed > 0 && speed <= 59917 / 128 / 0.05);

        results = openResults(main, 3);
        // Row 3 (Twin Spires Stakes) has no provider name, so its label is plain "Race Replay".
        assertEquals(Arrays.asList("Race Replay", "Race Chart"), rows(results.findViewById(R.id.list_video_chart)));
        click(results.findViewById(R.id.list_video_chart), 0);
        settle();
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // This race's video opens outside the app, at the provider's own address.
        assertEquals("http://video.provider.example/watch?race=CD-2026-05-01-10", outside.getDataString());

        // Row 0 (Allowance Optional Claiming) has no video, which gives the not-available toast.
        results = openResults(main, 0);
        click(results.findViewById(R.id.list_video_chart), 0);
        settle();
        assertEquals(results.getString(R.string.message_video_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = RecordingSearchManager.class)
    public void searchListsTheMatchesOfTheShownTabsKind() {
        MainTabActivity main = launch();
        chooseYear(main, 2026);
        showTab(main, 1);
        shadowOf(main).clickMenuItem(R.id.mi_search);
        // The search mode is the list activity class of the tab that is shown, here the Horses
        // tab.
        assertEquals(HorseListActivity.class, RecordingSearchManager.appData.get(SearchListActivity.SEARCH_MODE));

        // "er" matches three horses, and Desert Wind comes first.
        SearchListActivity search = search("er");
        assertEquals("Horse Search", ((TextView) search.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("er", ((TextView) search.findViewById(R.id.tv_subtitle)).getText().toString());
        List<String> rows = rows(search.getListView());
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).startsWith("Desert Wind"));
        search.findViewById(R.id.rl_back).performClick();
        assertTrue(search.isFinishing());

        // Changing the recorded app data switches the next search to tracks, and "zzz" gives only
        // the placeholder row.
        RecordingSearchManager.appData.putSerializable(SearchListActivity.SEARCH_MODE, TrackListActivity.class);
        assertEquals(Arrays.asList("No matches found"), rows(search("zzz").getListView()));

        RecordingSearchManager.appData.putSerializable(SearchListActivity.SEARCH_MODE, JockeyListActivity.class);
        // Drains any intent started earlier, so the call after the search returns the one the
        // search started.
        nextStarted();
        // The search for Ortiz starts Luis Ortiz's race list directly.
        search("Ortiz");
        Intent opened = nextStarted();
        assertEquals(RaceListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Luis Ortiz", opened.getStringExtra(Intent.EXTRA_TITLE));
        // The race list opened from a tap refuses search.
        assertFalse(Robolectric.buildActivity(RaceListActivity.class, opened).setup().get().onSearchRequested());
    }

    /** Starts SearchListActivity as the search dialog does, with the search's app data. */
    private static SearchListActivity search(String query) {
        // Copies the recorded bundle, so later changes to it do not alter this intent's extras.
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
                .putExtra(SearchManager.APP_DATA, new Bundle(RecordingSearchManager.appData))
                .setClassName("com.selvilio.racingyearbook2013", SearchListActivity.class.getName());
        return Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
    }

    /** Taps a row of the Races tab of 2026 and opens the results that the app starts. */
    private ResultsListActivity openResults(MainTabActivity main, int row) {
        // Reselects 2026 on every call, so rows are always counted in 2026's Races list.
        chooseYear(main, 2026);
        showTab(main, 0);
        click(shownList(main), row);
        settle();
        Intent intent = nextStarted();
        assertEquals(ResultsListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ResultsListActivity.class, intent).setup().get();
    }

    private static void assertOrder(RaceListActivity races, int pressed, String... names) {
        List<String> rows = rows(races.getListView());
        for (int i = 0; i < names.length; i++) {
            assertTrue(rows.get(i), rows.get(i).startsWith(names[i]));
        }
        // The count check after the prefix checks rejects any rows beyond the names given.
        assertEquals(names.length, rows.size());
        for (int id : new int[] {R.id.btn_name, R.id.btn_date, R.id.btn_grade}) {
            // The pressed sort button is green_light and the other two are gray_light.
            assertEquals(races.getResources().getColor(id == pressed ? R.color.green_light : R.color.gray_light),
                    ((Button) races.findViewById(id)).getCurrentTextColor());
        }
    }
}
