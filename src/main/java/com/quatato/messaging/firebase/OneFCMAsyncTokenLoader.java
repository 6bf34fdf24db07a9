/*
 * Gets the push token for the AsyncTokenLoader base class from the FirebaseInstanceId singleton
 * and returns whatever that call gives, which may be null.
 */
package com.quatato.messaging.firebase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quatato.messaging.AsyncTokenLoader;

public class OneFCMAsyncTokenLoader extends AsyncTokenLoader{

    public OneFCMAsyncTokenLoader(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    protected String loadSpecificToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }



}
