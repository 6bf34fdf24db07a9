package com.quatato.identitytransfer;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatato.utils.QuatatoLogger;

import java.util.ArrayList;

/**
 This wrapper wraps the CustomTabsOneTidTransferHandler class, so it will only work if the app has a dependency to CustomTabs Api.
 */
public class SafeCustomTabsOneTidTransferHandler implements TrackingURLSentListener {

    private ArrayList<String> trackingURLList = new ArrayList<>();
    private Context context;

    /**
     * Shares a TID directly with a specific URL.
     * @param applicationContext The current application context.
     * @param identityTransferUrl The URL that will contain the TID.
     */
    public void shareTidToCustomTabs(@NonNull Context applicationContext, @NonNull String identityTransferUrl) {
        if (hasCustomTabsDependency()) {
            CustomTabsOneTidTransferHandler sender = new CustomTabsOneTidTransferHandler(applicationContext, identityTransferUrl);
            sender.shareTid();
        }
    }

    /**
     * Share a TID using a Pixel.
     * @param applicationContext The current application context.
     * @param pixelTrackingURL The pixel tracking URL to share.
     */
    public void sharePixelTrackingURL(@NonNull Context applicationContext, @NonNull String pixelTrackingURL) {
        // Only the latest context is kept, and queued URLs are later sent with it.
        this.context = applicationContext;
        trackingURLList.add(pixelTrackingURL);
        // Only the first queued URL starts a send. Later ones wait until trackingURLSent moves the
        // queue forward, so one goes out at a time.
        if(trackingURLList.size() == 1){
            shareTrackingUrl(pixelTrackingURL);
        }
    }

    /**
     * Logs each time the dependency is missing, so a drained queue logs once per URL.
     */
    private boolean hasCustomTabsDependency() {
        boolean hasApiDependency = true;
        if (!CustomTabsApiChecker.hasCustomTabsDependency()) {
            hasApiDependency = false;
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Unable to transfer identity via custom tabs because the app has no custom tabs dependency");
        }
        return hasApiDependency;
    }

    @Override
    public void trackingURLSent() {
        if (trackingURLList.size() > 0) {
            // The head of the list is always the URL in flight, so it is removed first.
            trackingURLList.remove(0);
            if(trackingURLList.size() > 0) {
                shareTrackingUrl(trackingURLList.get(0));
            }
        }
    }

    private void shareTrackingUrl(@NonNull String trackingURL) {
        if (hasCustomTabsDependency()) {
            // This object is passed as the listener, so its trackingURLSent advances the queue.
            CustomTabsOneTidTransferHandler sender = new CustomTabsOneTidTransferHandler(context, trackingURL, false, this);
            sender.shareTid();
        } else {
            // With nothing to send, each URL is skipped through the same path, which empties the
            // whole queue recursively.
            trackingURLSent();
        }
    }
}
