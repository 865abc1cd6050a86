/*
 * Estimates download speed by timing three full downloads of a fixed-size image and averaging
 * them. The result is in kilobits per second and is passed with replay requests.
 */
package com.selvilio.racingyearbook2013.util;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.io.IOUtils;

public class VideoHelper {

    private static final String TAG = "VideoHelper";

    /**
     * A random number from 0 to 9999 makes each URL differ, so a run is less likely to be served
     * from a cache.
     */
    private static final String IMAGE_URL = "http://speedtest.example/mobile/speedtest.jpg?r=%d";
    /**
     * Byte size of the served image. The speed formula depends on it matching the real file.
     */
    private static final int IMAGE_SIZE = 59917;

    private static final int NUMBER_OF_RUNS = 3;

    private static final Random RANDOM = new Random();

    private VideoHelper() {
        // not used
    }

    public static double getConnectionSpeed() throws IOException {
        long totalTime = 0;
        for (int i = 0; i < NUMBER_OF_RUNS; i++) {
            long start = System.currentTimeMillis();
            URL url = new URL(String.format(Locale.US, IMAGE_URL, RANDOM.nextInt(10000)));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Any status other than 200 stops the whole measurement with an IOException.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new IOException("Server did not return a status of 200");
            }
            // A run ends once the whole image has been read.
            IOUtils.consume(conn.getInputStream());
            conn.disconnect();
            long end = System.currentTimeMillis();

            Log.v(TAG, String.format("Run #%d took %dms", (i + 1), (end - start)));

            totalTime += (end - start);
        }

        // Average seconds per run: a total of 1500 ms gives 0.5.
        double elapsedTime = (totalTime / (double) NUMBER_OF_RUNS) / 1000.0;
        Log.v(TAG, String.format("%d runs completed with an average run time of %fs", NUMBER_OF_RUNS, elapsedTime));

        if (totalTime > 0) {
            // 59917 / 128 is integer division and gives 468, the image size in kilobits. At 0.5 s
            // per run the result is 936. The check above avoids dividing by a zero time.
            return ((IMAGE_SIZE / 128) / elapsedTime);
        } else {
            return 0;
        }
    }
}
