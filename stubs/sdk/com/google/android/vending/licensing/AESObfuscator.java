// Stand-in for the licensing library's obfuscator (the licence service can't be had here); the
// app builds one and runs no check with it.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
