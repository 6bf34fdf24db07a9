/*
 * Gets a push token from Google Play services InstanceID for the sender id given at construction
 * and hands it back to the AsyncTokenLoader base class.
 */
package com.quatato.messaging.gcm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.iid.InstanceID;
import com.quatato.messaging.AsyncTokenLoader;

import java.io.IOException;

public class OneGCMAsyncTokenLoader extends AsyncTokenLoader {

    private final String senderId;

    public OneGCMAsyncTokenLoader(@NonNull Context context, @NonNull String senderId) {
        super(context);
        this.senderId = senderId;
    }

    @Nullable
    @Override
    protected String loadSpecificToken() {
        String token = null;
        InstanceID instanceService = InstanceID.getInstance(context);
        try {
            // An IOException is printed and swallowed, so the method then returns null instead of
            // throwing.
            token = instanceService.getToken(senderId, "GCM", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }

}
