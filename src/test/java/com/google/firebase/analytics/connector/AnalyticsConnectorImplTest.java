/*
 * Checks, under Robolectric, that the analytics connector made for the default app starts
 * measurement at the app's data-collection default, and then follows a later data-collection
 * event. It also checks that a null subscriber is refused with a NullPointerException. The
 * measurement stub logs each enabled state, so the messages under its tag show both the values and
 * the order of the changes.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.a.a;
import com.google.firebase.a.b;
import com.google.firebase.a.d;
import com.google.firebase.a_2;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The runtime's subscriber: keeps the handler, to deliver a data-collection change to it later. */
    private static class Subscriber implements d {
        Executor executor;
        b<a_2> handler;

        @Override
        @SuppressWarnings("unchecked")
        public <T> void a(Class<T> type, Executor executor, b<T> handler) {
            this.executor = executor;
            this.handler = (b<a_2>) handler;
        }

        void deliver(boolean enabled) {
            // The change is wrapped in the runtime's event and run on the stored executor, so a()
            // must have been called first; otherwise executor and handler are still null.
            executor.execute(() -> handler.a(new a<>(new a_2(enabled))));
        }
    }

    /**
     * Only the message texts logged under the measurement stub's tag are kept, so tags and levels
     * do not affect the comparison.
     */
    private static List<String> measurementLog() {
        return ShadowLog.getLogsForTag("AppMeasurement").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void theDefaultAppsDefaultReachesTheMeasurementAndAChangeTurnsItOn() {
        Subscriber subscriber = new Subscriber();
        FirebaseApp app = new FirebaseApp("[DEFAULT]", false);

        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(app, context, subscriber);
        subscriber.deliver(true);

        // The first entry comes from the false default given to the app, the second from the
        // delivered event, so any extra entry or a swapped order fails.
        assertEquals(List.of("Measurement enabled: false", "Measurement enabled: true"), measurementLog());
        // A second call for the same app, even with a fresh subscriber, is expected to return the
        // very same connector.
        assertSame(connector, AnalyticsConnectorImpl.getInstance(app, context, new Subscriber()));
    }

    @Test
    public void aNullArgumentIsRefused() {
        assertThrows(NullPointerException.class, () -> AnalyticsConnectorImpl.getInstance(new FirebaseApp("[DEFAULT]", true), context, null));
    }
}
