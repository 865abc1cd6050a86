// Stand-in for the licensing library's policy (the licence service can't be had here); the app
// builds one and runs no check with it.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
