/*
 * Callback the pixel-sharing handler receives after each tracking URL is sent.
 */
package com.quatato.identitytransfer;

interface TrackingURLSentListener {
    void trackingURLSent();
}
