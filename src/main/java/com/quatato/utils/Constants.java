/*
 * Shared string and int constants for process names, messages and request-type codes.
 */
package com.quatato.utils;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("ALL")
public abstract class Constants {

    /**
     * Process identifiers, one per kind of outgoing send.
     */
    public static final String PROCESS_SEND_CAPTURE_POINT = "sendCapturePoint";
    public static final String PROCESS_SEND_TRACKING_POINT = "sendTrackingPoint";
    public static final String PROCESS_SEND_PROPERTIES = "sendProperties";
    public static final String PROCESS_SEND_BASE_TOUCHPOINT_PROPERTIES = "sendBaseTouchpointProperties";
    public static final String PROCESS_SEND_INTERACTION = "sendInteraction";
    public static final String PROCESS_SET_RESPONSE_CODE_FOR_OPTIMIZATION_POINT = "sentResponseCodeForOptimizationPoint";

    public static final String MALFORMED_OPTIMIZATION_JSON = "Malformed optimization JSON.";
    /**
     * String forms of boolean flags.
     */
    public static final String TYPE_TRUE = "ON";
    public static final String TYPE_FALSE = "OFF";
    public static final String ONE_APP_INSTALL_INTERACTION = "/one-appInstall";

    /**
     * Ends with an open "sk=" query parameter, so a value is meant to follow it.
     */
    public static final String ONE_RUNTIME_API_PATH = "/one/oauth1/rt/api/2.0/interaction?sk=";

    /**
     * The IntDef lets lint flag ints outside the listed codes where RequestTypes annotates a
     * parameter or field.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @IntDef({RequestTypes.SEND_BASE_TOUCHPOINT_PROPERTIES_TYPE,
            RequestTypes.SEND_CAPTURE_POINT_TYPE,
            RequestTypes.SEND_TRACKING_POINT_TYPE,
            RequestTypes.SEND_INTERACTION_PROPERTIES_TYPE,
            RequestTypes.SEND_INTERACTION_TYPE,
            RequestTypes.SEND_RESPONSE_OPTIMIZATION_POINTS_TYPE,
            RequestTypes.SEND_CAPTURES_DATA_BUNDLE_TYPE,
            RequestTypes.SEND_TRACKING_POINT_RAW_TYPE,
            RequestTypes.CLEAR_USER_PROFILE,
            RequestTypes.SEND_REPEAT_PROPERTIES_TYPE,
            RequestTypes.SEND_PUSH_TOKEN_TYPE,
            RequestTypes.SEND_ONE_APP_INSTALL_TYPE})

    public @interface RequestTypes {
        // Codes range from 1 to 14 with 2 and 7 unassigned. The order of declaration does not
        // matter, as SEND_RESPONSE_OPTIMIZATION_POINTS_TYPE = 5 shows.
        int SEND_BASE_TOUCHPOINT_PROPERTIES_TYPE  = 1;
        int SEND_CAPTURE_POINT_TYPE               = 3;
        int SEND_TRACKING_POINT_TYPE              = 4;
        int SEND_INTERACTION_PROPERTIES_TYPE      = 6;
        int SEND_INTERACTION_TYPE                 = 8;
        int SEND_CAPTURES_DATA_BUNDLE_TYPE        = 9;
        int SEND_TRACKING_POINT_RAW_TYPE         = 10;
        int CLEAR_USER_PROFILE = 11;
        int SEND_REPEAT_PROPERTIES_TYPE = 12;
        int SEND_PUSH_TOKEN_TYPE = 13;
        int SEND_RESPONSE_OPTIMIZATION_POINTS_TYPE = 5;
        int SEND_ONE_APP_INSTALL_TYPE = 14;

    }

    /**
     * Root touchpoint, the same value that checks elsewhere accept as an interaction path.
     */
    public static final String BASE_TOUCHPOINT_URI          = "/";
    public static final String INIT_PROCESS                 = "Quatato Android SDK initialization";
    public static final String IDENTITY_SYNC_PROCESS        = "Identity synchronization";
    public static final String ENABLE_PUSH_NOTIFICATION_PROCESS
            = "Enable Push Notifications";
    public static final String SEND_RESPONSE_CODE_PROCESS   = "Send Response Code";
}
