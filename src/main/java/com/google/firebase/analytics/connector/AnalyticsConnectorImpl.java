/*
 * Creates, at most once per process, a connector that wraps an AppMeasurement object built from
 * the application context and a one-entry Bundle. Creation uses double-checked locking on the
 * class monitor with a volatile field. When firebaseApp.d() is true, the Bundle carries the
 * data-collection default, and a subscriber callback is registered that passes each event's flag
 * to the shared instance's measurement.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.o;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.ay;
import com.google.firebase.FirebaseApp;
import com.google.firebase.a.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {

    /**
     * Volatile so that a thread passing the unlocked null check sees a fully built connector.
     */
    private static volatile AnalyticsConnector instance;
    private final AppMeasurement measurement;
    final Map<String, Object> listeners;

    private AnalyticsConnectorImpl(AppMeasurement measurement) {
        o.a(measurement);
        this.measurement = measurement;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(FirebaseApp firebaseApp, Context context, d subscriber) {
        o.a(firebaseApp);
        o.a(context);
        o.a(subscriber);
        o.a(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                // The second check under the lock stops two racing threads from each building a
                // connector.
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.d()) {
                        // Follow changes of the data collection default and pass them on to measurement
                        subscriber.a(com.google.firebase.a_2.class, Runnable::run, event -> {
                            boolean enabled = event.b().a;
                            // Takes the same monitor as creation, so the handler waits while
                            // another thread is building the instance.
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) instance).measurement.a(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(ay.a(context, com.google.android.gms.measurement.a.o.a(bundle)).i());
                }
            }
        }
        return instance;
    }
}
