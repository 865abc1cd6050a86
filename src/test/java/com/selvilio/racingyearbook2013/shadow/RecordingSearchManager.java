/*
 * Takes the place of SearchManager's startSearch under Robolectric and only stores the app-search
 * bundle, which tests then read.
 */
package com.selvilio.racingyearbook2013.shadow;

import android.app.SearchManager;
import android.content.ComponentName;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

/** Robolectric shows no search dialog; this keeps what a search was started with. */
@Implements(SearchManager.class)
public class RecordingSearchManager extends ShadowSearchManager {
    /**
     * Because the field is static, it holds the bundle of the latest search across instances until
     * it is reassigned.
     */
    public static Bundle appData;

    @Implementation
    protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
                               Bundle appSearchData, boolean globalSearch) {
        appData = appSearchData;
    }
}
