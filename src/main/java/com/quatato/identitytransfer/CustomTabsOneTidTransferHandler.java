package com.quatato.identitytransfer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;

import com.quatato.OneInternalProvider;
import com.quatato.utils.QuatatoLogger;
import com.quatato.utils.TextUtil;

/**
 * Opens a URL in a custom tab (or, without one, in the browser), so that the browser learns the
 * app's tid. Only this class touches the custom tabs API; SafeCustomTabsOneTidTransferHandler
 * checks that it is there first.
 */
class CustomTabsOneTidTransferHandler {

    private final Context context;
    private final String url;
    private final boolean appendTid;
    private final TrackingURLSentListener listener;

    /**
     * The tid is added to the URL as the one-tid parameter.
     */
    CustomTabsOneTidTransferHandler(@NonNull Context context, @NonNull String identityTransferUrl) {
        this(context, identityTransferUrl, true, null);
    }

    /**
     * @param appendTid false opens the URL as given (a tracking pixel)
     * @param listener  told once the URL has been handed over
     */
    CustomTabsOneTidTransferHandler(@NonNull Context context, @NonNull String url, boolean appendTid,
                                    @Nullable TrackingURLSentListener listener) {
        this.context = context;
        this.url = url;
        this.appendTid = appendTid;
        this.listener = listener;
    }

    void shareTid() {
        Uri uri = Uri.parse(url);
        if (appendTid) {
            String tid = OneInternalProvider.oneExists() ? OneInternalProvider.providePreferencesManager().getTid() : "";
            if (!TextUtil.isEmpty(tid)) {
                uri = uri.buildUpon().appendQueryParameter("one-tid", tid).build();
            }
        }
        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Identity transfer: opening " + uri);
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, uri);
        } catch (ActivityNotFoundException e) {
            QuatatoLogger.errorLog("No browser found to open " + uri);
        }
        if (listener != null) {
            listener.trackingURLSent();
        }
    }
}
