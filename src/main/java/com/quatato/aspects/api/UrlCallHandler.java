package com.quatato.aspects.api;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Handler for urls that are about to be called.
 */
public interface UrlCallHandler {
    /**
     * Handle incoming url.
     * May send an interaction and apply modification to the url if need (identity transfer)
     *
     * @param context context of component that callled or will call the url
     * @param url     url to call
     * @return url object to change url
     */
    @Nullable
    String handleUrlCall(@NonNull Context context, String url);

    /**
     * Handle incoming uri.
     * May send an interaction and apply modification to the uri if need (identity transfer)
     *
     * @param context context of component that callled or will call the uri
     * @param uri     uri to call
     * @return uri object to change uri
     */
    @Nullable
    Uri handleUrlCall(@NonNull Context context, Uri uri);
}
