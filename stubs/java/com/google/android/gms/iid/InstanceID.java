package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (GCM), which can't be
 * had here: the token of a sender is made once per installation and kept in the app's
 * preferences.
 */
public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        SharedPreferences preferences = context.getSharedPreferences("stand-in-gms-iid", Context.MODE_PRIVATE);
        String key = scope + ":" + authorizedEntity;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
