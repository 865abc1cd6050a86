package com.selvilio.racingyearbook2013.util;

/**
 * Base64 helpers; the decoding itself is the platform's.
 */
public class Base64 {

    private Base64() {
        // not used
    }

    /**
     * Reads the bytes that the Base64 text of the wrapped stream encodes.
     */
    public static class InputStream extends android.util.Base64InputStream {
        public InputStream(java.io.InputStream in) {
            super(in, android.util.Base64.DEFAULT);
        }
    }
}
