// Stand-in for the Quantcast measurement client, whose servers can't be had here: it reports
// nothing.
package com.quantcast.measurement.service;

import android.content.Context;

public final class QuantcastClient {
    private QuantcastClient() {
    }

    public static void activityStart(Context context, String apiKey, String userIdentifier, String[] labels) {
    }

    public static void activityStop() {
    }
}
