package com.google.android.gms.common.internal;

/**
 * Plain stand-in for the Play services not-null check.
 */
public class o {

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
