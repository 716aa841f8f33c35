package com.google.firebase.a;

/**
 * Plain stand-in for the Firebase runtime's event, carrying its payload.
 */
public class a<T> {
    private final T payload;

    public a(T payload) {
        this.payload = payload;
    }

    public T b() {
        return payload;
    }
}
