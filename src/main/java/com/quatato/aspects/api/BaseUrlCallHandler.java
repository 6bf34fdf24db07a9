package com.quatato.aspects.api;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatato.One;
import com.quatato.OneInternalProvider;
import com.quatato.utils.QuatatoLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * Default implementation of {@link UrlCallHandler}
 * Send an interaction for the url before opening it.
 */
public class BaseUrlCallHandler implements UrlCallHandler {

    /**
     * Entries are matched against the whole url string, not its scheme, and a match is returned
     * untouched.
     */
    private static Set<String> customSchemes = new HashSet<String>();

    static {
        // With this entry, "about:blank" gets no interaction and no identity transfer.
        customSchemes.add("about:blank");
    }

    /**
     * Process an url.
     * <p/>
     * Sends an interaction for the url and modifes it for identity transferring (if identity transferring is not disabled)
     *
     * @param context context of the component that want to open url.
     * @param url     url string to process
     * @return url string processed.
     */
    @Override
    @Nullable
    public String handleUrlCall(@NonNull Context context, String url) {

        // Before One is initialized nothing is sent and the url comes back as given. This runs
        // before the null check, so null still yields null.
        if (!OneInternalProvider.oneExists()) {
            QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL, "Can't process a string url due to One has not been initialized yet");
            return url;
        }

        if (url == null) {
            return null;
        }

        if (customSchemes.contains(url)) {
            return url;
        }

        // toUri returns null when parsing throws; the caller then gets its original string back.
        Uri uri = UriConverter.toUri(url);
        if (uri == null) {
            return url;
        }
        try {
            uri = handleUrlCall(context, uri);
            return UriConverter.toString(uri);
        } catch (UnsupportedOperationException e) {
            return url;
        }
    }

    /**
     * Process an url.
     * <p/>
     * Sends an interaction for the url and modifes it for identity transferring (if identity transferring is not disabled)
     *
     * @param context context of the component that want to open url.
     * @param uri     uri to process
     * @return uri processed.
     */
    @Override
    @Nullable
    public Uri handleUrlCall(@NonNull Context context, Uri uri) {

        if (!OneInternalProvider.oneExists()) {
            QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL, "Can't process an uri due to One has not been initialized yet");
            return uri;
        }

        if (uri == null) {
            return null;
        }

        // The interaction is sent with the uri as the caller gave it, before identity transfer
        // rewrites it. Each step has its own disable flag.
        try {
            One one = One.getInstance(context);

            if (one != null) {
                if (!OneInternalProvider.provideDisableAutomaticOutboundLinkTracking()) {
                    one.sendInteractionForOutboundLink(uri);
                }
                if (!OneInternalProvider.provideDisableIdentityTransferState()) {
                    uri = one.getUriForIdentityTransfer(uri);
                }
            }
            return uri;
        } catch (UnsupportedOperationException e) {
            return uri;
        }
    }
}
