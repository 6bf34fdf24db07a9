/*
 * Binds the debounced rapid-changes capture to WebView and WebViewClient types. extractDelegate
 * returns null, and inject and eject leave the view untouched, so no client is wrapped or
 * restored.
 */
package com.quatato.captures;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Instance that handles WebView logic of interactionValue capturing
 */

public class WebViewCapture extends RapidChangesFilterCapture<WebViewClient, WebView>
{
    protected WebViewCapture(String elementId, String interactionPath) {
        super(elementId, interactionPath);
    }

    @Override
    protected WebViewClient extractDelegate(WebView v) {
        return null;
    }

    @Override
    public void inject(View relatedView, String elementId, String interactionPath) {

    }

    @Override
    public void eject(View relatedView) throws ClassCastException {

    }
}
