// Stand-in for the analytics tracker, whose servers can't be had here: it reports nothing.
package com.google.android.gms.analytics;

public class Tracker {
}
