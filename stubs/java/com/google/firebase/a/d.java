package com.google.firebase.a;

import java.util.concurrent.Executor;

/**
 * Plain stand-in for the Firebase runtime's event subscriber, which the runtime hands in: each
 * event of the type is delivered to the handler on the executor.
 */
public interface d {
    <T> void a(Class<T> type, Executor executor, b<T> handler);
}
