/* Stand-in for the Gensee SDK, which is not available here: forwards to android.util.Log. */
package com.gensee.utils;

import android.util.Log;

public class GenseeLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
