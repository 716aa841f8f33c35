package com.google.android.gms.measurement.a;

import android.os.Bundle;

/**
 * Plain stand-in for the measurement service's start-up parameters, made from a bundle.
 */
public class o {
    final Bundle bundle;

    private o(Bundle bundle) {
        this.bundle = bundle;
    }

    public static o a(Bundle bundle) {
        return new o(bundle);
    }
}
