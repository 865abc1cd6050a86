/*
 * Null-safe string checks that treat whitespace-only text as empty.
 */
package com.selvilio.racingyearbook2013.util;

import android.text.TextUtils;

public class TextHelper {

    private TextHelper() {
        // not used
    }

    /**
     * True for null, "" and whitespace-only text such as "  ".
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(trim(text));
    }

    public static String trim(String text) {
        return (text == null) ? null : text.trim();
    }
}
