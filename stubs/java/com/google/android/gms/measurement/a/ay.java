package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Plain stand-in for the measurement service, which can't be had here: it holds one measurement,
 * enabled as the start-up bundle's dataCollectionDefaultEnabled says (on when it is absent).
 */
public class ay {
    private final AppMeasurement measurement;

    private ay(AppMeasurement measurement) {
        this.measurement = measurement;
    }

    public static ay a(Context context, o parameters) {
        return new ay(new AppMeasurement(parameters.bundle.getBoolean("dataCollectionDefaultEnabled", true)));
    }

    public AppMeasurement i() {
        return measurement;
    }
}
