/*
 * Shared base for in-app notifications that holds the decoded image and a weak reference to the
 * activity showing it, opens the target URL of a response and reports completion through an
 * optional callback. show must run before openResponseTarget, because the target opens only while
 * the weakly held activity is still reachable. Subclasses provide dismissal and the handling of
 * configuration changes.
 */
package com.quatato;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.quatato.utils.NotificationViewer;
import com.quatato.utils.QuatatoLogger;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Base class for notifications requirements and various sort of common things
 */

abstract class AndroidNotificationBase extends Notification {



    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    protected Bitmap bitmap;
    /**
     * A weak reference, so a notification does not keep a finished activity in memory; null until
     * show is called.
     */
    protected WeakReference<Activity> weakContext;

    /**
     * volatile, so a listener cleared by cancel on one thread is seen by consume on another.
     */
    private volatile OnNotificationConsumed consumedCallback;

    /**
     * Returns true when an in-app target is shown or an external http or https URL is launched. An
     * external URL with another scheme is started but still returns false, and a missing URL, a
     * collected activity or an unknown target returns false.
     */
    protected boolean openResponseTarget(OptimizationResponse response) {
        String redirectedURL = null;
        if (response.getTargetUrl() == null || response.getTargetUrl().trim().isEmpty()) {
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL,
                    "A target url for " + response.getSentimentText() + " response has not been provided.");
            return false;
        }

        if (weakContext == null || weakContext.get() == null) {
            QuatatoLogger.errorLog("Internal SDK error: could not retrieve context for "
                    + this.getClass().getSimpleName());
            return false;
        }


        //If this is a web url then use the redirect url
        if (response.getTargetUrl().toLowerCase().startsWith(HTTP_PREFIX) ||
                response.getTargetUrl().toLowerCase().startsWith(HTTPS_PREFIX)) {
            redirectedURL = getRedirectURL(response);
        } else {
            redirectedURL = response.getTargetUrl();
        }


        // The target string must equal the enum's toString form, and a value matching neither
        // EXTERNAL nor IN_APP falls through to false.
        if (OptimizationResponse.TARGET.EXTERNAL.toString().equals(response.getTarget())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectedURL));

            try {
                weakContext.get().startActivity(intent);
                if (response.getTargetUrl().toLowerCase().startsWith(HTTP_PREFIX) ||
                        response.getTargetUrl().toLowerCase().startsWith(HTTPS_PREFIX)) {
                    return true;
                }
            } catch (ActivityNotFoundException ex) {
                QuatatoLogger.errorLog("An appropriate activity was not found for the provided URL");
                ex.printStackTrace();
                return false;
            }
        } else if (OptimizationResponse.TARGET.IN_APP.toString().equals(response.getTarget())) {
            NotificationViewer inAppNotificationScreen = new NotificationViewer(redirectedURL);
            inAppNotificationScreen.show(weakContext.get());
            return true;
        }

        return false;
    }

    @Override
    boolean decodeImageStream(InputStream inputStream) {
        // Returns false when the stream can't be decoded into a bitmap.
        this.bitmap = BitmapFactory.decodeStream(inputStream);
        return bitmap != null;
    }

    void show(Activity context) {
        weakContext = new WeakReference<>(context);
    }


    abstract void dismiss();

    abstract void dismissWithAnimation();

    abstract void onConfigurationWillChange();

    /**
     * Does nothing when no listener is set, which includes any time after cancel.
     */
    void consume() {
        if (consumedCallback != null) {
            consumedCallback.onNotificationCompleted(this);
        }
    }

    void setOnConsumedCallback(OnNotificationConsumed listener) {
        this.consumedCallback = listener;
    }


    @Override
    void cancel() {
        // After the parent's cancel, the listener is cleared so a cancelled notification no longer
        // reports completion.
        super.cancel();
        this.setOnConsumedCallback(null);
    }

    /**
     * Interface defines an hook for notification to handle completion
     */
    public interface OnNotificationConsumed {
        void onNotificationCompleted(AndroidNotificationBase notification);
    }
}
