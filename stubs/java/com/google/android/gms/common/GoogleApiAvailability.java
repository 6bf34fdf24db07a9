package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability, which
 * can't be had here: Play services are always available. The SDK asks this before it asks for a
 * token, so it keeps the app's context for the FirebaseInstanceId stand-in, which has no context
 * of its own (the real one gets it when Firebase starts with the app).
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();
    private volatile Context applicationContext;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        applicationContext = context.getApplicationContext();
        return ConnectionResult.SUCCESS;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
