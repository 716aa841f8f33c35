package com.google.firebase.analytics.connector;

/**
 * Plain stand-in for the Firebase analytics connector's interface: the project calls none of its
 * members.
 */
public interface AnalyticsConnector {
}
