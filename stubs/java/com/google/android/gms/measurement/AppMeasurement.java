package com.google.android.gms.measurement;

import android.util.Log;

/**
 * Plain stand-in for the measurement client, which can't be had here: it keeps whether
 * measurement is enabled and writes each change to the log.
 */
public class AppMeasurement {
    private boolean enabled;

    public AppMeasurement(boolean enabled) {
        a(enabled);
    }

    /** Turns measurement on or off. */
    public void a(boolean enabled) {
        this.enabled = enabled;
        Log.i("AppMeasurement", "Measurement enabled: " + this.enabled);
    }
}
