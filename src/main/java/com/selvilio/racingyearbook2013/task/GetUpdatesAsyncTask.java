/*
 * Downloads the updates for the year chosen in preferences on a background thread, applies them to
 * the local database, and then refreshes the main tabs. doInBackground sends the year's last
 * update date, the app version code and whether the active network is Wi-Fi to the delegate. The
 * response can carry a base64 full database file, which processDatabase writes over that year's
 * database file, and a list of race deltas, which processDeltas replays through the content
 * resolver. findOrInsert and find resolve tracks, horses, jockeys and trainers by their natural
 * keys. onPostExecute reopens the provider and reloads the tabs on success, or shows an error
 * toast.
 */
package com.selvilio.racingyearbook2013.task;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.activity.MainTabActivity;
import com.selvilio.racingyearbook2013.domain.Horse;
import com.selvilio.racingyearbook2013.domain.Jockey;
import com.selvilio.racingyearbook2013.domain.PreferenceManager;
import com.selvilio.racingyearbook2013.domain.Race;
import com.selvilio.racingyearbook2013.domain.Start;
import com.selvilio.racingyearbook2013.domain.Track;
import com.selvilio.racingyearbook2013.domain.Trainer;
import com.selvilio.racingyearbook2013.interfaces.OnAppLoadedFirstTimeInterface;
import com.selvilio.racingyearbook2013.provider.YearbookContentProvider;
import com.selvilio.racingyearbook2013.service.Delegate;
import com.selvilio.racingyearbook2013.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUpdatesAsyncTask extends GetAsyncTask<Boolean> {

    private static final String TAG = "GetUpdatesAsyncTask";

    /**
     * Natural-key selections that find uses to look up an existing row before anything is
     * inserted, so the same entity is not stored twice.
     */
    private static final String TRACK_UNIQUE_SELECTION = "identity = ? AND country = ?";

    /**
     * A race is identified by its track row id, date, race number and day/evening flag. A matching
     * row is always deleted and then reinserted unless the delta marks it deleted.
     */
    private static final String RACE_UNIQUE_SELECTION = "track_id = ? AND year = ? AND month = ? AND day = ? AND number = ? AND day_evening = ?";

    private static final String HORSE_UNIQUE_SELECTION = "reference_number = ? AND registry = ?";

    private static final String JOCKEY_UNIQUE_SELECTION = "identity = ? AND type = ?";

    private static final String TRAINER_UNIQUE_SELECTION = "identity = ? AND type = ?";
    /**
     * Kept so onPostExecute, on the UI thread, can make the tabs reload after the database
     * changes.
     */
    private final MainTabActivity mainTabs;
    /**
     * Assigned in doInBackground. processDatabase reads it, so it must not be called before then.
     */
    private PreferenceManager prefMan;

    /**
     * Called only in the first-run branch on API levels above O_MR1.
     */
    private OnAppLoadedFirstTimeInterface listener;

    public GetUpdatesAsyncTask(MainTabActivity mainTabs, OnAppLoadedFirstTimeInterface listener) {
        super(mainTabs, GetUpdatesAsyncTask.TAG);
        this.mainTabs = mainTabs;

        this.listener = listener;
    }

    // --------------------------------------------------------------------------------
    // AsyncTask Overrides
    // --------------------------------------------------------------------------------
    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            prefMan = PreferenceManager.getInstance();
            int currentYear = prefMan.getChosenYear();
            String lastUpdateDate = prefMan.getLastUpdateByYear(currentYear);
            // The installed package's version code is sent with the request.
            int version = getContext().getPackageManager().getPackageInfo("com.selvilio.racingyearbook2013", PackageManager.GET_META_DATA).versionCode;
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only a Wi-Fi active network counts as Wi-Fi; any other type is reported as cell.
            // With no active network, getActiveNetworkInfo gives null, and the exception falls
            // into the catch below.
            String networkType = (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) ? Delegate.UPDATES_CONNECTION_TYPE_WIFI : Delegate.UPDATES_CONNECTION_TYPE_CELL;

            Log.d(TAG, "Downloading updates");
            // The response is read as a "database" string plus a "deltas" object holding a "races"
            // array and a "date".
            JSONObject result = getDelegate().getUpdates(lastUpdateDate, version, networkType, Integer.toString(currentYear));

            Log.d(TAG, "Updates download complete");

            // On the first run with API level above O_MR1, the downloaded result is not applied.
            // The first-run flag is cleared, the listener is notified, and the last update date
            // stays unchanged. The task still returns true.
            if (prefMan.isFirstTime()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    prefMan.setIS_FIRST(false);
                    listener.appLoadedFirstTime();

                } else {

                    // An empty database string means no full replacement. Deltas are still
                    // applied, on top of whatever file is now in place.
                    if (!TextUtils.isEmpty(result.getString("database"))) {
                        processDatabase(result.getString("database"));
                    }
                    processDeltas(result.getJSONObject("deltas").getJSONArray("races"));
                    // The date is saved only after every delta has been applied. If anything
                    // throws earlier, the old date is kept, so the next run asks again from the
                    // same point.
                    prefMan.updateLastUpdateByYear(currentYear, result.getJSONObject("deltas").getString("date"));

                }

            } else {

                if (!TextUtils.isEmpty(result.getString("database"))) {
                    processDatabase(result.getString("database"));
                }
                processDeltas(result.getJSONObject("deltas").getJSONArray("races"));
                prefMan.updateLastUpdateByYear(currentYear, result.getJSONObject("deltas").getString("date"));
            }

            return true;
        } catch (Exception e) {
            // Any failure, including a missing JSON key, ends here and makes onPostExecute show
            // the error toast.
            onException("Error downloading updates", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The database file may have been replaced underneath the provider, so it is reinitialized
        // before the tabs query it again.
        if (result) {
            YearbookContentProvider.reinitializeDatabase();
            mainTabs.reinitializeTabContent();
        } else {
            showErrorToast(R.string.error_misc_updates_download);
        }

        super.onPostExecute(result);
    }

    // --------------------------------------------------------------------------------
    // Internal Methods
    // --------------------------------------------------------------------------------
    private void processDatabase(String encodedDatabase) throws IOException {
        Log.d(TAG, "Processing database");
        Base64.InputStream in = null;
        BufferedOutputStream out = null;
        try {
            int currentYear = prefMan.getChosenYear();
            in = new Base64.InputStream(new BufferedInputStream(new ByteArrayInputStream(encodedDatabase.getBytes())));
            // Overwrites the chosen year's database file in place.
            out = new BufferedOutputStream(new FileOutputStream(YearbookContentProvider.getDatabasePath(currentYear)));
            IOUtils.copy(in, out);
            // Closed here, so a failed final flush fails the update.
            out.close();
        } finally {
            // Cleanup that swallows errors. On success, out has already been closed above.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

        Log.d(TAG, "Database processing complete");
    }

    private void processDeltas(JSONArray races) throws JSONException {
        Log.d(TAG, "Processing deltas (" + races.length() + " races)");
        ContentResolver resolver = getContext().getContentResolver();
        // One scratch ContentValues instance is handed to every toContentValues call in the loop
        // below.
        ContentValues values = new ContentValues();

        for (int i = 0; i < races.length(); i++) {
            JSONObject race = races.getJSONObject(i);

            // get the track id (inserting it if necessary)
            JSONObject jtrack = race.getJSONObject("track");
            // The track is looked up by identity and country and inserted only if it is absent.
            // Its values are built before the call either way.
            long trackId = findOrInsert(Track.CONTENT_URI, TRACK_UNIQUE_SELECTION, new String[] { jtrack.getString("identity"), jtrack.getString("country") },
                    Track.toContentValues(jtrack, values));

            // delete any existing race from the database
            long raceId = find(Race.CONTENT_URI, RACE_UNIQUE_SELECTION, new String[] { String.valueOf(trackId), race.getJSONObject("date").getString("year"),
                    race.getJSONObject("date").getString("month"), race.getJSONObject("date").getString("day"), race.getString("number"),
                    race.getString("dayEvening") });
            // find returns 0 when no row matches, so 0 means there is no earlier copy of this
            // race. Its starts are removed together with the race so none are left pointing at a
            // deleted race id.
            if (raceId != 0) {
                resolver.delete(Race.CONTENT_URI, "_id = ?", new String[] { String.valueOf(raceId) });
                resolver.delete(Start.CONTENT_URI, "race_id = ?", new String[] { String.valueOf(raceId) });
            }

            // process race
            if (!race.getBoolean("delete")) {
                // The new race id is parsed from the row Uri the insert returns, and every start
                // of this race is linked to it.
                raceId = ContentUris.parseId(resolver.insert(Race.CONTENT_URI, Race.toContentValues(race, trackId, values)));

                // process starters
                JSONArray starters = race.getJSONArray("starters");
                // Each starter resolves or creates its horse, jockey and trainer, then inserts one
                // start row linking the race to those three ids.
                for (int j = 0; j < starters.length(); j++) {
                    JSONObject start = starters.getJSONObject(j);

                    JSONObject jhorse = start.getJSONObject("horse");
                    JSONObject jjockey = start.getJSONObject("jockey");
                    JSONObject jtrainer = start.getJSONObject("trainer");

                    long horseId = findOrInsert(Horse.CONTENT_URI, HORSE_UNIQUE_SELECTION, new String[] { jhorse.getString("referenceNumber"), jhorse.getString("registry") },
                            Horse.toContentValues(jhorse, values));
                    long jockeyId = findOrInsert(Jockey.CONTENT_URI, JOCKEY_UNIQUE_SELECTION, new String[] { jjockey.getString("identity"), jjockey.getString("type") },
                            Jockey.toContentValues(jjockey, values));
                    long trainerId = findOrInsert(Trainer.CONTENT_URI, TRAINER_UNIQUE_SELECTION,
                            new String[] { jtrainer.getString("identity"), jtrainer.getString("type") }, Trainer.toContentValues(jtrainer, values));

                    resolver.insert(Start.CONTENT_URI, Start.toContentValues(raceId, horseId, jockeyId, trainerId, values));
                }
            }

        }
        Log.d(TAG, "Delta processing complete");
    }

    /**
     * Returns the existing row id if one is found, otherwise inserts and takes the id from the
     * returned Uri. For example, a returned Uri ending in /42 gives 42.
     */
    private long findOrInsert(Uri uri, String selection, String[] args, ContentValues values) {
        long objectId = find(uri, selection, args);
        if (objectId == 0) {
            objectId = ContentUris.parseId(getContext().getContentResolver().insert(uri, values));
        }
        return objectId;
    }

    /**
     * Queries only the _id column and returns the first matching row's id. It returns 0 when the
     * cursor is null or empty, so 0 doubles as "not found".
     */
    private long find(Uri uri, String selection, String[] args) {
        Cursor c = null;
        try {
            c = getContext().getContentResolver().query(uri, new String[] { "_id" }, selection, args, null);
            return (c != null && c.moveToFirst()) ? c.getLong(0) : 0;

        } finally {
            // The cursor is closed on every path, including when reading from it throws.
            if (c != null) {
                c.close();
            }
        }
    }
}
