/*
 * Builds GET URLs against a host read once from string resources, fetches them with
 * HttpURLConnection, and returns either a parsed JSON object or raw PDF bytes. Each public method
 * formats its URL with Locale.US and hands it to getResponseAsJson, or for charts to getResponse
 * directly. getResponse opens the connection and rejects any status other than 200, disconnecting
 * first. On success the caller owns the connection, reads the body and disconnects in a finally
 * block. Every call does blocking network I/O; the tasks shown call it from doInBackground.
 */
package com.selvilio.racingyearbook2013.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.selvilio.racingyearbook2013.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Delegate extends ContextWrapper {

    /**
     * The three date ints fill rd with zero-padded month and day, so 2013, 5, 7 becomes
     * 2013-05-07.
     */
    private static final String RESULTS_RACE_URL_FORMAT_STRING =
        "http://%s/Data.cfm/Yearbook/Results/Race?tk=%s&rd=%d-%02d-%02d&rn=%d&de=%s&cy=%s";

    private static final String RESULTS_CHART_URL_FORMAT_STRING =
        "http://%s/Data.cfm/Yearbook/Results/Chart?tk=%s&rd=%d-%02d-%02d&rn=%d&de=%s&cy=%s";

    /**
     * %f prints cs with six decimals, and Locale.US keeps a '.' separator, so 1.5 becomes 1.500000
     * whatever the device locale.
     */
    private static final String VIDEO_REPLAY_URL_FORMAT_STRING =
        "http://%s/Data.cfm/Yearbook/Video/Replay/Progressive?tk=%s&rd=%d-%02d-%02d&rn=%d&de=%s&cy=%s&cs=%f";

    private static final String RACES_WITHOUT_DATE_URL_FORMAT_STRING =
        "http://%s/Data.cfm/Yearbook/Races";

    private static final String RACES_WITH_DATE_URL_FORMAT_STRING =
        "http://%s/Data.cfm/Yearbook/Races?dt=%s";

    /**
     * The first %s is a path segment filled with the year string, and pf is fixed at A.
     */
    private static final String UPDATES_URL_FORMAT_STRING =
        "http://%s/Data.cfm/Yearbook/Updates/%s?dt=%s&vr=%d&cn=%s&pf=A";

    /**
     * Passed as conn to getUpdates, where it fills cn.
     */
    public static final String UPDATES_CONNECTION_TYPE_WIFI = "W";

    public static final String UPDATES_CONNECTION_TYPE_CELL = "C";

    // MOBILE
    private final String mHttpHost;


    /**
     * The host is resolved once here, so later resource changes do not affect an existing
     * instance.
     */
    public Delegate(Context context) {
        super(context);
        mHttpHost = context.getString(R.string.http_host_mobile_site);
    }


    /**
     * Throws IOException on a non-200 status and JSONException on a malformed body. It throws
     * ClassCastException if the top-level value is not an object.
     */
    public JSONObject getResultsRace(String trackKey,
                                     int raceYear, int raceMonth, int raceDay, int raceNumber,
                                     String dataEdition, String countryFlag)
                              throws Exception {
        String url = String.format(Locale.US, RESULTS_RACE_URL_FORMAT_STRING, mHttpHost, trackKey,
                                   raceYear, raceMonth, raceDay, raceNumber, dataEdition,
                                   countryFlag);
        return getResponseAsJson(url);
    }


    /**
     * The content type must equal "application/pdf" exactly, so a header with parameters such as a
     * charset suffix is rejected with IllegalArgumentException. The whole body is read into
     * memory, and the connection is closed on both paths.
     */
    public byte[] getResultsChart(String trackKey, int raceYear, int raceMonth, int raceDay,
                                  int raceNumber, String dataEdition, String countryFlag)
                           throws Exception {
        String url = String.format(Locale.US, RESULTS_CHART_URL_FORMAT_STRING, mHttpHost,
                                   trackKey, raceYear, raceMonth, raceDay, raceNumber, dataEdition,
                                   countryFlag);
        HttpURLConnection urlConnection = getResponse(url);
        try {
            if (!urlConnection.getContentType().equals("application/pdf")) {
                throw new IllegalArgumentException("Content type returned from server is not application/pdf");
            }
            return IOUtils.toByteArray(urlConnection.getInputStream());
        } finally {
            urlConnection.disconnect();
        }
    }


    public JSONObject getVideoReplay(String trackKey, int raceYear, int raceMonth, int raceDay,
                                     int raceNumber, String dataEdition, String countryFlag, double cs)
                              throws Exception {
        String url = String.format(Locale.US, VIDEO_REPLAY_URL_FORMAT_STRING, mHttpHost, trackKey,
                                   raceYear, raceMonth, raceDay, raceNumber, dataEdition,
                                   countryFlag, cs);
        return getResponseAsJson(url);
    }


    public JSONObject getRaces() throws Exception {
        String url = String.format(Locale.US, RACES_WITHOUT_DATE_URL_FORMAT_STRING, mHttpHost);
        return getResponseAsJson(url);
    }

    /**
     * The date fills dt as given, with no encoding here.
     */
    public JSONObject getRaces(String date) throws Exception {
        String url =
                String.format(Locale.US, RACES_WITH_DATE_URL_FORMAT_STRING, mHttpHost, date);
        return getResponseAsJson(url);
    }

    /**
     * Only the date is URL-encoded as UTF-8 before it fills dt. version fills vr as a decimal and
     * conn fills cn.
     */
    public JSONObject getUpdates(String date, int version, String conn, String year)
                          throws Exception {
    	Log.v("Delegate", "getresponse. Inputyear: " + year + " LAST UPDATE: " + date);
        String url = String.format(Locale.US, UPDATES_URL_FORMAT_STRING,
                                   mHttpHost, year, URLEncoder.encode(date, "UTF-8"), version, conn);
        return getResponseAsJson(url);
    }


    /**
     * The body is read fully into a string before parsing. The cast throws ClassCastException when
     * the top-level JSON value is an array or a primitive. Disconnecting in finally releases the
     * connection whether parsing succeeds or not.
     */
    private JSONObject getResponseAsJson(String url) throws IOException, JSONException {
        HttpURLConnection urlConnection = getResponse(url);
        try {
            String responseString = IOUtils.toString(urlConnection.getInputStream());
            return (JSONObject)new JSONTokener(responseString).nextValue();
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * getResponseCode is what sends the request. A returned connection is still open and the
     * caller must disconnect it; on any other status it is closed here before the IOException.
     */
    private HttpURLConnection getResponse(String url) throws IOException {
    	 
    	URL service_url = new URL(url); 
        HttpURLConnection urlConnection = (HttpURLConnection)service_url.openConnection();
        Log.i(Delegate.class.getSimpleName(),"getResponse url == '" + service_url + "'");
        urlConnection.setRequestMethod("GET"); 
        int status = urlConnection.getResponseCode(); 
        if (status == HttpURLConnection.HTTP_OK) {
            return urlConnection;
        } else {
            urlConnection.disconnect();
            throw new IOException("Server did not return a status of "
            		+ HttpURLConnection.HTTP_OK);
        }
    }

}
