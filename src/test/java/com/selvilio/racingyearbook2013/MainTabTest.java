/*
 * End-to-end tests of MainTabActivity against the DataServer. They cover the first launch and its
 * tabs, choosing a year and its own database file, menu refreshes that apply deltas, deletions or
 * a whole replacement database, the menu links, the licence callbacks, the splash, the tab lists
 * with the race lists a tap opens, and PreferenceManager's stored years and dates. Each action
 * that starts a sync is followed by settle, so assertions read the state after background tasks
 * and their looper posts have finished. Counts of the GetUpdatesAsyncTask log lines "Downloading
 * updates" and "Processing deltas (n races)" show how many downloads ran and how many races each
 * one applied.
 */
package com.selvilio.racingyearbook2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selvilio.racingyearbook2013.activity.MainTabActivity;
import com.selvilio.racingyearbook2013.activity.RaceListActivity;
import com.selvilio.racingyearbook2013.activity.SplashAdsActivity;
import com.selvilio.racingyearbook2013.application.RacingYearbookApplication;
import com.selvilio.racingyearbook2013.activity.TrackListActivity;
import com.selvilio.racingyearbook2013.domain.Horse;
import com.selvilio.racingyearbook2013.domain.Jockey;
import com.selvilio.racingyearbook2013.domain.PreferenceManager;
import com.selvilio.racingyearbook2013.domain.Race;
import com.selvilio.racingyearbook2013.domain.Start;
import com.selvilio.racingyearbook2013.domain.Track;
import com.selvilio.racingyearbook2013.domain.Trainer;
import com.selvilio.racingyearbook2013.service.Delegate;
import com.selvilio.racingyearbook2013.task.GetRacesAsyncTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class MainTabTest extends AppTestCase {

    /**
     * Races-tab rows expected for 2026, sorted by race name. Each row is the name with any grade
     * suffix, then date, track and purse.
     */
    private static final List<String> RACES_2026 = Arrays.asList(
            "Allowance Optional Claiming | 05/02/2026 - Churchill Downs - $98,000",
            "Maple Cup - Gr.3 | 06/27/2026 - Woodbine - $1,000,000",
            "Santa Anita Derby - Gr.1 | 04/04/2026 - Santa Anita Park - $750,000",
            "Twin Spires Stakes - Gr.2 | 05/01/2026 - Churchill Downs - $400,000");

    @Test
    public void launchShowsTabsAndSyncsTheYearTwiceOnFirstRun() {
        MainTabActivity main = launch();
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // text() joins the visible label of every tab indicator, so the whole tab widget reads as
        // one string.
        assertEquals("Races | Horses | Jockeys | Trainers | Tracks", text(tabs));
        for (int i = 0; i < 5; i++) {
            // Each of the five indicators must carry an icon drawable.
            assertNotNull(((ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.imgv_tab_icon)).getDrawable());
        }
        assertEquals("Races", ((TextView) main.findViewById(R.id.titleTv)).getText().toString());
        assertTabColors(main, 0);
        // The first download is not applied; appLoadedFirstTime starts the one that is.
        assertEquals(2, logs("Downloading updates"));
        // Of the two downloads, exactly one logs that it applied four races.
        assertEquals(1, logs("Processing deltas (4 races)"));
        // The first-run flag is cleared once launch has finished.
        assertFalse(PreferenceManager.getInstance().isFirstTime());

        chooseYear(main, 2026);
        assertEquals(RACES_2026, rows(shownList(main)));

        showTab(main, 4);
        // Moving to the Tracks tab moves the highlight colour to index 4, and the title follows
        // the tab.
        assertTabColors(main, 4);
        assertEquals("Tracks", ((TextView) main.findViewById(R.id.titleTv)).getText().toString());
    }

    @Test
    public void choosingAYearStoresItAndSyncsItsOwnFile() {
        MainTabActivity main = launch();
        chooseYear(main, 2025);
        // The choice is persisted in PreferenceManager, which the next launch below relies on.
        assertEquals(2025, PreferenceManager.getInstance().getChosenYear());
        assertEquals(Arrays.asList(
                "Lakeshore Mile - Gr.1 | 09/13/2025 - Woodbine - $500,000",
                "San Felipe Stakes - Gr.2 | 03/08/2025 - Santa Anita Park - $300,000"), rows(shownList(main)));
        // Each year has its own database file named after it, for example Yearbook.2025.sqlite for
        // 2025.
        assertTrue(main.getDatabasePath("Yearbook.2025.sqlite").exists());

        // The next launch keeps the stored year and shows it in the spinner.
        main = launch();
        // The second launch reads the stored year rather than the default one.
        assertEquals(2025, PreferenceManager.getInstance().getChosenYear());
        // The spinner holds Integer items, so the boxed 2025 compares equal to the selected item.
        assertEquals(2025, ((android.widget.Spinner) main.findViewById(R.id.yearSpinner)).getSelectedItem());
        chooseYear(main, 2026);
        // Switching back to 2026 shows 2026's rows again, read from that year's own file.
        assertEquals(RACES_2026, rows(shownList(main)));
    }

    @Test
    public void refreshAsksForChangesSinceTheStoredDate() throws Exception {
        MainTabActivity main = launch();
        chooseYear(main, 2026);
        // Adds one changed race to the server. The checks after refresh show that it arrives as
        // the only delta and that its changed date becomes the stored update date.
        server.put(new JSONObject("{changed: '2026-08-02', delete: false, track: 'SA', date: '2026-08-01', number: 2,"
                + " dayEvening: 'D', name: 'Summer Sprint', sortName: 'Summer Sprint', purse: 60000, grade: '',"
                + " nonbetting: false, exoticPayoffs: [], scratches: [], starters: [{horse: 'h1', jockey: 'j1',"
                + " trainer: 't1', owner: 'o1', programNumber: '1', finish: 1, win: 3}]}"));

        // Keeps the cursor the list showed before the refresh, so the test can check that the
        // refresh closes it.
        android.database.Cursor shown = ((android.widget.CursorAdapter) shownList(main).getAdapter()).getCursor();
        refresh(main);
        assertTrue(shown.isClosed());
        assertEquals(1, logs("Processing deltas (1 races)"));
        assertEquals("2026-08-02", PreferenceManager.getInstance().getLastUpdateByYear(2026));
        // The four earlier races plus Summer Sprint give five rows.
        assertEquals(5, rows(shownList(main)).size());
        // Purse 60000 shows as "$60,000", date 2026-08-01 as 08/01/2026, and track SA as Santa
        // Anita Park.
        assertTrue(rows(shownList(main)).contains("Summer Sprint | 08/01/2026 - Santa Anita Park - $60,000"));

        // With the server down the download fails: a toast shows the update error and the stored
        // date stays 2026-08-02.
        server.stop();
        refresh(main);
        assertEquals(main.getString(R.string.error_misc_updates_download), ShadowToast.getTextOfLatestToast());
        assertEquals("2026-08-02", PreferenceManager.getInstance().getLastUpdateByYear(2026));
        // Starts a new server so the @After hook has a running instance to stop.
        server = new dataserver.DataServer().start();
    }

    @Test
    public void menuOpensThePagesOfTheFullSiteAndQuits() {
        MainTabActivity main = launch();
        // clickMenuItem runs the activity's options-item handling for the given id, as a tap in
        // the menu would.
        shadowOf(main).clickMenuItem(R.id.mi_future_races);
        Intent intent = nextStarted();
        // Each link item fires ACTION_VIEW with a fixed page address.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.yearbook.example/yearbook/FutureRaces.cfm"), intent.getData());
        shadowOf(main).clickMenuItem(R.id.mi_learn_more);
        assertEquals(Uri.parse("http://www.yearbook.example/ERYapp/"), nextStarted().getData());

        shadowOf(main).clickMenuItem(R.id.mi_quit);
        // Quit finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void licenceCallbacks() {
        MainTabActivity main = launch();
        // allow starts another download, so the count rises from the two made at launch to three.
        main.allow(0);
        settle();
        assertEquals(3, logs("Downloading updates"));

        // dontAllow and applicationError both finish the activity. The second one is called on a
        // fresh launch because main is already finishing.
        main.dontAllow(0);
        assertTrue(main.isFinishing());
        MainTabActivity other = launch();
        other.applicationError(0);
        assertTrue(other.isFinishing());
    }

    @Test
    public void splashShowsOncePerProcessAndItsCloseButtonClosesIt() {
        // The flag is static on the application class, so it is set false here to make this launch
        // show the splash.
        RacingYearbookApplication.IsSplashBoolean = false;
        launch();
        Intent intent = nextStarted();
        assertEquals(SplashAdsActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the splash from the intent the launch started, as the system would.
        SplashAdsActivity splash = Robolectric.buildActivity(SplashAdsActivity.class, intent).setup().get();
        ImageView close = splash.findViewById(R.id.close_btn);
        // The close button only becomes visible later, so the test polls for it.
        idleUntil(() -> close.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Ad", text(splash.findViewById(R.id.splash_ads_layout)));
        close.performClick();
        assertTrue(splash.isFinishing());

        // A second launch in the same process must not start the splash again.
        launch();
        Intent next;
        // Drains every intent this launch started, since it may start others besides the splash.
        while ((next = nextStarted()) != null) {
            assertFalse(next.getComponent() != null
                    && SplashAdsActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void updatesReplaceReSentRacesDropDeletedOnesAndTakeAWholeDatabase() throws Exception {
        MainTabActivity main = launch();
        chooseYear(main, 2026);
        // Same track, date and number as the Santa Anita Derby, so this race replaces it. The name
        // changes, the purse comes from race() as $50,000, and grade "1" keeps the Gr.1 suffix.
        server.put(race("2026-09-01", false, "SA", "2026-04-04", 9, "Santa Anita Derby Rerun", "h5"));
        // delete true for Maple Cup at WO, 06/27, number 8, removes that race, so three rows
        // remain.
        server.put(race("2026-09-02", true, "WO", "2026-06-27", 8, "Maple Cup", "h5"));
        refresh(main);
        assertEquals(Arrays.asList(
                "Allowance Optional Claiming | 05/02/2026 - Churchill Downs - $98,000",
                "Santa Anita Derby Rerun - Gr.1 | 04/04/2026 - Santa Anita Park - $50,000",
                "Twin Spires Stakes - Gr.2 | 05/01/2026 - Churchill Downs - $400,000"), rows(shownList(main)));
        showTab(main, 1);
        assertEquals(Arrays.asList(
                "Desert Wind | Horse - Dark Bay - Foaled 03/09/2021",
                "Golden Meadow | Colt - Bay - Foaled 03/14/2023",
                "Maple Leaf | Mare - Bay - Foaled 01/30/2020",
                "Night Owl | Gelding - Black - Foaled 05/01/2021",
                "River Runner | Colt - Chestnut - Foaled 02/02/2023",
                "Silver Lining | Filly - Gray - Foaled 04/20/2022"), rows(shownList(main)));
        showTab(main, 4);
        // The Tracks tab now has two rows. Maple Cup was the only Woodbine race in this test's
        // data, and its deletion drops Woodbine from the list.
        assertEquals(2, rows(shownList(main)).size());

        // A whole database replaces the year's file before the deltas are applied.
        java.io.File file = new java.io.File(main.getCacheDir(), "sent.sqlite");
        // Builds a 2026 database in the cache directory from the app's own CREATE_SQL statements,
        // holding one Aqueduct track, one race and one start.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : new String[] {Race.CREATE_SQL, Track.CREATE_SQL, Horse.CREATE_SQL, Jockey.CREATE_SQL,
                Trainer.CREATE_SQL, Start.CREATE_SQL,
                "INSERT INTO track VALUES (1, 'AQU', 'USA', 'AQUEDUCT', 'Queens', 'NY')",
                "INSERT INTO race VALUES (1, 3, 'D', 'Wood Memorial', 'Wood Memorial', 500000, '2', 2026, 4, 4, 1)",
                "INSERT INTO start VALUES (1, 1, 1, 1, 1)"}) {
            db.execSQL(sql);
        }
        // The file carries user version 15 when it is sent.
        db.setVersion(15);
        db.close();
        // The server sends these bytes as 2026's whole database on the next refresh.
        server.putDatabase(2026, java.nio.file.Files.readAllBytes(file.toPath()));
        // A delta that is applied on top of the replacement file.
        server.put(race("2026-09-03", false, "CD", "2026-09-03", 1, "Fall Sprint", "h1"));
        showTab(main, 0);
        refresh(main);
        // Only the replacement's race and the new delta remain, which shows that the file replaced
        // the earlier 2026 data rather than being merged into it.
        assertEquals(Arrays.asList(
                "Fall Sprint | 09/03/2026 - Churchill Downs - $50,000",
                "Wood Memorial - Gr.2 | 04/04/2026 - Aqueduct - $500,000"), rows(shownList(main)));

        // A file that can't be written whole fails the update and keeps the stored date.
        java.nio.file.Path path = main.getDatabasePath("Yearbook.2026.sqlite").toPath();
        // Puts a link to /dev/full in place of the year's file. /dev/full accepts opens but fails
        // every write with no space left.
        java.nio.file.Files.delete(path);
        java.nio.file.Files.createSymbolicLink(path, java.nio.file.Paths.get("/dev/full"));
        // Sends a 4096-byte body, which cannot be written whole through the link.
        server.putDatabase(2026, new byte[4096]);
        server.put(race("2026-09-04", false, "CD", "2026-09-04", 1, "Late Sprint", "h1"));
        refresh(main);
        assertEquals(main.getString(R.string.error_misc_updates_download), ShadowToast.getTextOfLatestToast());
        // The stored date stays at the previous successful update.
        assertEquals("2026-09-03", PreferenceManager.getInstance().getLastUpdateByYear(2026));
    }

    @Test
    public void tabsListTheirRowsAndATapOpensThatOnesRacesNewestFirst() {
        MainTabActivity main = launch();
        chooseYear(main, 2026);
        // Holds one entry for each of tabs 1 to 4: the first row's text, the title of the race
        // list a tap on it opens, then prefixes of that list's rows, newest first. For example,
        // Maria Lopez gives Maple Cup (06/27), Twin Spires Stakes (05/01), Santa Anita Derby
        // (04/04).
        String[][] expected = {
                {"Desert Wind | Horse - Dark Bay - Foaled 03/09/2021", "Desert Wind", "Allowance", "Santa Anita Derby"},
                {"Lopez, Maria", "Maria Lopez", "Maple Cup", "Twin Spires Stakes", "Santa Anita Derby"},
                {"Baker, Robert", "Robert Baker", "Maple Cup", "Allowance", "Twin Spires Stakes", "Santa Anita Derby"},
                {"Churchill Downs | Louisville, KY", "Churchill Downs", "Allowance", "Twin Spires Stakes"}};
        for (int tab = 1; tab <= 4; tab++) {
            showTab(main, tab);
            String[] want = expected[tab - 1];
            // People are listed last name first ("Lopez, Maria"), while the title of the opened
            // list uses first-name order ("Maria Lopez").
            assertEquals(want[0], rows(shownList(main)).get(0));
            click(shownList(main), 0);
            Intent intent = nextStarted();
            assertEquals(RaceListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(want[1], intent.getStringExtra(Intent.EXTRA_TITLE));
            RaceListActivity races = Robolectric.buildActivity(RaceListActivity.class, intent).setup().get();
            assertEquals(want[1], ((TextView) races.findViewById(R.id.tv_title)).getText().toString());
            List<String> rows = rows(races.getListView());
            // Entries after the first two are race rows. For example, the jockey entry has five
            // elements, so three rows are expected.
            assertEquals(want.length - 2, rows.size());
            for (int i = 2; i < want.length; i++) {
                assertTrue(rows.get(i - 2), rows.get(i - 2).startsWith(want[i]));
            }
        }
        showTab(main, 4);
        // Woodbine's row ends with the country, while the Churchill Downs row ends at the state.
        assertEquals("Woodbine | Toronto, ON, CAN", rows(shownList(main)).get(2));
        showTab(main, 2);
        // Jockeys are sorted by last name.
        assertEquals(Arrays.asList("Lopez, Maria", "Ortiz, Luis", "Velez, John R"), rows(shownList(main)));
    }

    @Test
    public void publicCallsNothingStarts() throws Exception {
        // Builds TrackListActivity directly, without MainTabActivity, to call its tasks on their
        // own.
        TrackListActivity tracks = Robolectric.buildActivity(TrackListActivity.class).setup().get();
        PreferenceManager prefs = PreferenceManager.getInstance();
        int year = prefs.getChosenYear();
        new GetRacesAsyncTask(tracks).execute();
        settle();
        // Nothing in this test changes the chosen year, so the load stores its date under whatever
        // year is chosen.
        assertEquals("2026-06-28", prefs.getLastUpdateByYear(year));
        // A failed load closes its progress dialog and keeps the stored date.
        server.stop();
        new GetRacesAsyncTask(tracks).execute();
        settle();
        assertEquals("2026-06-28", prefs.getLastUpdateByYear(year));
        server = new dataserver.DataServer().start();
        // The failed load left the list empty. restartListAdapter reloads it, and the wait lasts
        // until three tracks arrive on the looper.
        assertEquals(0, tracks.getListAdapter().getCount());
        tracks.restartListAdapter();
        idleUntil(() -> tracks.getListAdapter().getCount() == 3);

        // Delegate asks the server directly, and the reply's races array holds six races.
        assertEquals(6, new Delegate(tracks).getRaces().getJSONArray("races").length());

        // Gives every year from 2010 to 2019 a non-default date, so the resets below show which
        // years they touch.
        for (int y = 2010; y <= 2019; y++) {
            prefs.updateLastUpdateByYear(y, "2020-01-01");
        }
        prefs.updateChosenYear(2012);
        // removePreferences puts the chosen year back to the default and resets 2013's date to
        // 2000-01-01, while 2014 keeps its date.
        prefs.removePreferences();
        assertEquals(prefs.getDefalutYear(), prefs.getChosenYear());
        assertEquals("2000-01-01", prefs.getLastUpdateByYear(2013));
        assertEquals("2020-01-01", prefs.getLastUpdateByYear(2014));
        // remove2019Preference resets only 2019; 2018 keeps 2020-01-01.
        prefs.remove2019Preference();
        assertEquals("2000-01-01", prefs.getLastUpdateByYear(2019));
        assertEquals("2020-01-01", prefs.getLastUpdateByYear(2018));
    }

    /**
     * Builds a delta race with a fixed purse of 50000 and one starter (horse as given, jockey j1,
     * trainer t1, owner o1) finishing first. Grade is "1" only for names starting with "Santa",
     * which gives the rerun its Gr.1 suffix.
     */
    private static JSONObject race(String changed, boolean delete, String track, String date, int number, String name,
                                   String horse) throws Exception {
        return new JSONObject("{exoticPayoffs: [], scratches: [], nonbetting: false, dayEvening: 'D', purse: 50000}")
                .put("changed", changed).put("delete", delete).put("track", track).put("date", date)
                .put("number", number).put("name", name).put("sortName", name)
                .put("grade", name.startsWith("Santa") ? "1" : "")
                .put("starters", new org.json.JSONArray().put(new JSONObject().put("horse", horse).put("jockey", "j1")
                        .put("trainer", "t1").put("owner", "o1").put("programNumber", "1").put("finish", 1)));
    }

    private static void refresh(MainTabActivity main) {
        // The refresh item starts the update download, and settle then waits for it to finish.
        shadowOf(main).clickMenuItem(R.id.mi_refresh);
        settle();
    }

    private static long logs(String message) {
        // Counts exact-match messages under the GetUpdatesAsyncTask tag, as logged so far in the
        // current test.
        return ShadowLog.getLogsForTag("GetUpdatesAsyncTask").stream().filter(l -> l.msg.equals(message)).count();
    }

    private static void assertTabColors(MainTabActivity main, int selected) {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        for (int i = 0; i < 5; i++) {
            int color = ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_tab_txt)).getCurrentTextColor();
            // The selected tab's text is green_light and every other tab's text is gray_medium.
            assertEquals(main.getResources().getColor(i == selected ? R.color.green_light : R.color.gray_medium), color);
        }
    }
}
