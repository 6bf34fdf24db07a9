/*
 * Chooses the token loader: FCM if its library is present, otherwise GCM with a sender id. It only
 * does so when Google Play Services reports itself usable. Every probe goes through the shared
 * GoogleApiSafeChecker, so library lookups happen once per process. It returns null whenever no
 * loader can be built.
 */
package com.quatato.messaging;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quatato.messaging.firebase.OneFCMAsyncTokenLoader;
import com.quatato.messaging.gcm.OneGCMAsyncTokenLoader;
import com.quatato.utils.QuatatoLogger;

class TokenLoaderFactory implements TokenLoaderCreator {

    @Nullable
    @Override
    public AsyncTokenLoader createTokenLoader(@NonNull Context context, @Nullable String gcmSenderId) {
        AsyncTokenLoader tokenLoader = null;
        // When Play Services is unusable, null is returned; the checker has already logged the
        // status code.
        if (GoogleApiSafeChecker.getInstance().isGooglePlayServicesAvailable(context)) {
            // FCM takes precedence, so GCM is used only when the FCM class is absent.
            if (GoogleApiSafeChecker.getInstance().isFCMAvailable()) {
                tokenLoader = new OneFCMAsyncTokenLoader(context);
            } else if (GoogleApiSafeChecker.getInstance().isGCMAvailable()) {
                // GCM needs a sender id; a null or empty one logs an error and leaves the result
                // null.
                if (TextUtils.isEmpty(gcmSenderId)) {
                    QuatatoLogger.errorLog("Gcm sender id should be specified in One.enablePushNotifications(true, \"senderID\"");
                } else {
                    tokenLoader = new OneGCMAsyncTokenLoader(context, gcmSenderId);
                }
            } else {
                QuatatoLogger.errorLog("No FCM or GCM where detected, please, add corresponding dependencies");
            }
        }
        return tokenLoader;
    }
}
