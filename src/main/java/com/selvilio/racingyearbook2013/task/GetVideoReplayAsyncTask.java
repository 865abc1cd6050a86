/*
 * Fetches replay details for a race in the background and opens the video. doInBackground first
 * measures connection speed with VideoHelper, then passes it to the delegate along with seven
 * positional parameters. onPostExecute sends videos from provider "R" to ReplayActivity, opens any
 * other provider's URL through ACTION_VIEW, and shows a toast when the result is null or no video
 * is available. super.onPostExecute runs on every path.
 */
package com.selvilio.racingyearbook2013.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.activity.ReplayActivity;
import com.selvilio.racingyearbook2013.util.VideoHelper;

import org.json.JSONObject;

public class GetVideoReplayAsyncTask extends GetAsyncTask<JSONObject> {

    private static final String TAG = "GetVideoReplayAsyncTask";

    public GetVideoReplayAsyncTask(Context context) {
        super(context, TAG);
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        try {
            double speed = VideoHelper.getConnectionSpeed();
            // params must be, in order: a String, four Integers, then two Strings. A wrong type
            // throws ClassCastException, which is caught and turned into null.
            return getDelegate().getVideoReplay((String) params[0], (Integer) params[1], (Integer) params[2], (Integer) params[3], (Integer) params[4],
                    (String) params[5], (String) params[6], speed);
        } catch (Exception e) {
            onException("Error downloading video", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // null covers both an exception in doInBackground and a null answer from the delegate.
        if (result == null) {
            super.onPostExecute(result);
            showErrorToast(R.string.error_misc_video_download);
            return;
        }

        try {

            // A missing key throws JSONException, which the catch below reports with the video
            // error message.
            if (result.getBoolean("available")) {
                // videos from the 'R' provider are played inside ReplayActivity
                if (result.getString("provider").equalsIgnoreCase("R")) {
                    Intent intent = new Intent(getContext(), ReplayActivity.class);
                    intent.setData(Uri.parse(result.getString("url")));
                    intent.putExtra("providerName", result.getString("providerName"));
                    getContext().startActivity(intent);
                } else {
                    // Any other provider's URL is handed to whatever app handles ACTION_VIEW for
                    // it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(result.getString("url")));
                    getContext().startActivity(intent);
                }
            } else {
                showErrorToast(R.string.message_video_not_available);
            }

        } catch (Exception e) {
            // This also catches a failure to start either activity.
            onException("Error parsing or starting video activity", e, R.string.error_misc_video_download);
        } finally {
            super.onPostExecute(result);
        }
    }
}
