/*
 * Detects at runtime whether Google Play Services is usable and which push-messaging library (FCM
 * or GCM) is on the classpath, so callers can choose a token source without touching classes that
 * may be absent. Each library probe loads a class by name once and caches the result in an int
 * field that moves from NOT_CHECKED to AVAILABLE or NOT_AVAILABLE. Later calls only compare the
 * cached value. isGooglePlayServicesAvailable first confirms the availability checker class exists
 * before calling into it. getInstance hands out one static instance, so its callers share the
 * cached results.
 */
package com.quatato.messaging;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quatato.utils.QuatatoLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
class GoogleApiSafeChecker {
    private static final GoogleApiSafeChecker instance = new GoogleApiSafeChecker();

    /**
     * Restricts the state fields to these three values at compile time; source retention leaves no
     * runtime trace.
     */
    @IntDef({PUSH_MESSAGING_AVAILABILITY_STATE_LIST.AVAILABLE,
            PUSH_MESSAGING_AVAILABILITY_STATE_LIST.NOT_AVAILABLE,
            PUSH_MESSAGING_AVAILABILITY_STATE_LIST.NOT_CHECKED})
    @Retention(RetentionPolicy.SOURCE)
    @interface PUSH_MESSAGING_AVAILABILITY_STATE_LIST {
        int AVAILABLE = 1;
        int NOT_AVAILABLE = 0;
        int NOT_CHECKED = -1;
    }

    private int fcmAvailable = PUSH_MESSAGING_AVAILABILITY_STATE_LIST.NOT_CHECKED;
    private int gcmAvailable = PUSH_MESSAGING_AVAILABILITY_STATE_LIST.NOT_CHECKED;
    private int playServicesCheckerAvailable = PUSH_MESSAGING_AVAILABILITY_STATE_LIST.NOT_CHECKED;

    static GoogleApiSafeChecker getInstance() {
        return instance;
    }

    boolean isGooglePlayServicesAvailable(@NonNull Context context) {
        boolean isAvailable = false;
        // If the checker class cannot be loaded, the call below, which needs that class, is
        // skipped and the result stays false.
        if (isPlayServicesCheckerAvailable()) {
            int connectionResultStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            // An outdated Play Services install (SERVICE_VERSION_UPDATE_REQUIRED) still counts as
            // available; every other non-SUCCESS status returns false and logs the status code.
            isAvailable = connectionResultStatus == ConnectionResult.SUCCESS ||
                    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == connectionResultStatus;
            if (!isAvailable) {
                QuatatoLogger.errorLog("Google Play Services is unavailable. Connection result status: " + connectionResultStatus);
            }
        }
        return isAvailable;
    }

    private boolean isPlayServicesCheckerAvailable() {
        // Probes only on the first call; once the field is AVAILABLE or NOT_AVAILABLE, the cached
        // answer is reused.
        if (playServicesCheckerAvailable == PUSH_MESSAGING_AVAILABILITY_STATE_LIST.NOT_CHECKED) {
            try {
                Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                playServicesCheckerAvailable = PUSH_MESSAGING_AVAILABILITY_STATE_LIST.AVAILABLE;
            } catch (ClassNotFoundException ignored) {
                playServicesCheckerAvailable = PUSH_MESSAGING_AVAILABILITY_STATE_LIST.NOT_AVAILABLE;
            }
        }
        return playServicesCheckerAvailable == PUSH_MESSAGING_AVAILABILITY_STATE_LIST.AVAILABLE;
    }

    boolean isGCMAvailable() {
        if (gcmAvailable == PUSH_MESSAGING_AVAILABILITY_STATE_LIST.NOT_CHECKED) {
            @SuppressWarnings("deprecation")
            String gcmClass = "com.google.android.gms.iid.InstanceID";
            try {
                Class.forName(gcmClass);
                gcmAvailable = PUSH_MESSAGING_AVAILABILITY_STATE_LIST.AVAILABLE;
            } catch (ClassNotFoundException | Error ignored) {
                gcmAvailable = PUSH_MESSAGING_AVAILABILITY_STATE_LIST.NOT_AVAILABLE;
            }
        }
        return gcmAvailable == PUSH_MESSAGING_AVAILABILITY_STATE_LIST.AVAILABLE;
    }

    boolean isFCMAvailable() {
        if (fcmAvailable == PUSH_MESSAGING_AVAILABILITY_STATE_LIST.NOT_CHECKED) {
            String fcmClass = "com.google.firebase.messaging.FirebaseMessaging";
            try {
                Class.forName(fcmClass);
                fcmAvailable = PUSH_MESSAGING_AVAILABILITY_STATE_LIST.AVAILABLE;
            } catch (ClassNotFoundException | Error ignored) {
                fcmAvailable = PUSH_MESSAGING_AVAILABILITY_STATE_LIST.NOT_AVAILABLE;
            }
        }
        return fcmAvailable == PUSH_MESSAGING_AVAILABILITY_STATE_LIST.AVAILABLE;
    }
}
