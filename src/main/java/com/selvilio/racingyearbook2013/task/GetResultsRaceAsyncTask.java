/*
 * Fetches one race's results as JSON in the background and, on success, wraps them in a Race and
 * opens ResultsListActivity with it as an extra. Args follow the same seven-value layout as the
 * chart task. A download failure or a parse failure shows the race download error toast. The
 * progress dialog is dismissed on every path.
 */
package com.selvilio.racingyearbook2013.task;

import android.content.Context;
import android.content.Intent;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.activity.ResultsListActivity;
import com.selvilio.racingyearbook2013.domain.Race;

import org.json.JSONObject;

public class GetResultsRaceAsyncTask extends GetAsyncTask<JSONObject> {
    private static final String TAG = "GetResultsRaceAsyncTask";

    public GetResultsRaceAsyncTask(Context context) {
        super(context, TAG);
    }
    
    /**
     * A wrong arg type or a network or JSON error is logged and leaves the result null.
     */
    protected JSONObject doInBackground(Object... args) {
        JSONObject result = null;

        try {
            result = getDelegate().getResultsRace((String)args[0],
                                                  (Integer)args[1], (Integer)args[2],
                                                  (Integer)args[3], (Integer)args[4],
                                                  (String)args[5], (String)args[6]);
        } catch (Exception e) {
            onException("Error downloading results", e);
        }

        return result;
    }


    protected void onPostExecute(JSONObject results) {
        if (results == null) {
            super.onPostExecute(results);
            showErrorToast(R.string.error_misc_race_download);
            return;
        }

        try {
            // Parsing happens here on the UI thread, so bad JSON falls to the catch below with the
            // same toast as a failed download.
            Race raceData = new Race(results);
            Intent intent = new Intent(getContext(), ResultsListActivity.class);
            intent.putExtra(ResultsListActivity.RACE_DATA, raceData);
            getContext().startActivity(intent);
        } catch (Exception e) {
            onException("Error parsing or starting results activity", e,
                        R.string.error_misc_race_download);
        } finally {
            super.onPostExecute(results);
        }
    }

}
