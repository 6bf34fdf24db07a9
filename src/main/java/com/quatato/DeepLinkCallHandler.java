/*
 * Turns the query parameters of a deep-link URI into touchpoint properties and sends them through
 * One. An activity's launch data is handled only on a fresh creation, not when it is restored from
 * saved state. disableIdentityTransfer switches off only this automatic path, so explicit calls to
 * handleUriDeepLink still send.
 */
package com.quatato;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DeepLinkCallHandler {

    private One one;
    private boolean disableIdentityTransfer = false;

    public DeepLinkCallHandler(@NonNull One one) {
        this.one = one;
    }

    void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // savedInstanceState is null only on a fresh creation, so an activity recreated after
        // rotation does not send the same link again.
        if (!disableIdentityTransfer && savedInstanceState == null) {
            Intent activityIntent = activity.getIntent();
            if (activityIntent != null) {
                Uri uriData = activityIntent.getData();
                if (uriData != null) {
                    handleUriDeepLink(uriData);
                }
            }
        }
    }

    public void disableIdentityTransfer(boolean disableIdentityTransfer) {
        this.disableIdentityTransfer = disableIdentityTransfer;
    }

    public void handleUriDeepLink(@NonNull String uriString) {
        Uri uri = Uri.parse(uriString);
        handleUriDeepLink(uri);
    }

    void handleUriDeepLink(@NonNull Uri uri) {
        HashMap<String, String> params = parseUriForParameters(uri);
        one.sendBaseTouchpointProperties(params);
    }

    @NonNull
    protected HashMap<String, String> parseUriForParameters(Uri data) {
        // Opaque URIs such as mailto: have no query to parse, and the empty map is still sent.
        if (data.isOpaque()) {
            return new HashMap<>();
        }
        Set<String> parametersNames = data.getQueryParameterNames();
        HashMap<String, String> parameters = new HashMap<>();
        for (String parameterName :
                parametersNames) {
            List<String> paramsList = data.getQueryParameters(parameterName);
            // Only the first value of a repeated parameter is kept, so ?a=1&a=2 gives a=1.
            if (paramsList.size() > 0) {
                parameters.put(parameterName, paramsList.get(0));
            }
        }

        return parameters;
    }

}
