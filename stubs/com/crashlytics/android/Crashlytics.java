// Stand-in for Crashlytics crash reports: what it would send is written to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
