package com.crashlytics.android;

import android.util.Log;

/**
 * Plain stand-in for the Crashlytics crash-report service, which can't be had here: it writes the
 * exception to the log instead of reporting it.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
