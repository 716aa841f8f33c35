package com.google.firebase.a;

/**
 * Plain stand-in for the Firebase runtime's event handler.
 */
public interface b<T> {
    void a(a<T> event);
}
