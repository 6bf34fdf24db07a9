package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

/**
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId, which can't be had here:
 * the token is made once per installation and kept in the app's preferences. It takes the app's
 * context from the GoogleApiAvailability stand-in and, like the real one before Firebase has
 * started, gives no token (null) until it has one.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        Context context = GoogleApiAvailability.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences("stand-in-firebase-iid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
