package com.google.firebase;

/**
 * Plain stand-in for the Firebase app, which can't be had here: a name, and the default for data
 * collection that it was created with.
 */
public class FirebaseApp {
    private final String name;
    private final boolean dataCollectionDefaultEnabled;

    public FirebaseApp(String name, boolean dataCollectionDefaultEnabled) {
        this.name = name;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    /** Whether this is the default app. */
    public boolean d() {
        return "[DEFAULT]".equals(name);
    }

    /**
     * Fixed at construction here, unlike Firebase, where setDataCollectionDefaultEnabled changes
     * it.
     */
    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
