package com.google.firebase;

/**
 * Plain stand-in for the Firebase event that the data-collection default changed to a.
 */
public class a_2 {
    public final boolean a;

    public a_2(boolean enabled) {
        a = enabled;
    }
}
