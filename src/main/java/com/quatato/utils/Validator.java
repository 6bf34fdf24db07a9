package com.quatato.utils;

import android.net.Uri;
import android.support.annotation.Nullable;

public class Validator extends BaseValidator {

    private static final String ANDROID_PREFIX = "android://";

    public static final String OTHER_TOUCHPOINT_INTERACTION_PATH_PATTERN = ".+://\\S+/\\S+";


    @Nullable
    public static String getValidTouchpointUri(String touchpointUri) {
        String resultUri;
        if (touchpointUri != null && !touchpointUri.trim().isEmpty()) {
            String suffix;
            Uri uri = Uri.parse(touchpointUri);
            if (uri.getScheme() == null || uri.getScheme().isEmpty()) {
                suffix = touchpointUri;
            } else {
                suffix = touchpointUri.replace(uri.getScheme() + "://", "");
            }
            if (checkValidTouchpointUri(suffix)) {
                if (uri.getScheme() == null || uri.getScheme().isEmpty()) {
                    resultUri = ANDROID_PREFIX + touchpointUri;
                } else {
                    resultUri = touchpointUri;
                }
            } else {
                resultUri = null;
            }
        } else {
            resultUri = null;
            QuatatoLogger.errorLog("Touchpoint Uri equal null or empty");
        }
        return resultUri;
    }
}
