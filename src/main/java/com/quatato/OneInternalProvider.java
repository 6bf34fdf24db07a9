/*
 * Static accessors that reach into the One singleton and hand out its fields or objects held by
 * its quatatoContext. Most call getInstance() and dereference the result directly, so they can
 * only be used once One exists, and oneExists lets callers check that first. The push messaging
 * and notification sender accessors instead return null when there is no instance.
 */
package com.quatato;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.messaging.PushMessagingEventHandler;
import com.quatato.model.PreviewModeModel;
import com.quatato.utils.ObservableCacheBackedPreferenceManager;
import com.quatato.utils.QuatatoLogger;

import java.util.List;

/** Provides access to parts of the One instance. */
public class OneInternalProvider {

    /**
     * Package-private, so only code in this package gets the whole instance.
     */
    static One getOneInternal() {
        return One.getInstance();
    }

    public static OneActivityInteractions provideActivityInteractions() {
        // The context object itself is what is returned as the activity interactions.
        return One.getInstance().quatatoContext;
    }

    public static BaseResponse provideCachedResponseForInteraction(String interactionPath)
    {
        return One.getInstance().quatatoContext.getCachedTrackInteractionResponse(interactionPath);
    }

    public static List<View> provideInteractionRootViews() {
        return One.getInstance().quatatoContext.getInteractionViews();
    }

    public static PreviewModeModel provideAdminModeModel() {
        return One.getInstance().previewModeModel;
    }

    public static ObservableCacheBackedPreferenceManager providePreferencesManager() {
        return One.getInstance().preferenceManager;
    }

    public static OneActivityInteractions provideOnScreenInteractions() {
        return One.getInstance().quatatoContext.getOnScreenInteractions();
    }

    @SuppressLint("infer")
    public static Context provideApplicationContext() {
        return One.getInstance().getContext();
    }

    /**
     * Reads the flag field from the context on every call, so the current value is returned rather
     * than one captured earlier.
     */
    public static boolean provideDisableIdentityTransferState() {
        return One.getInstance().quatatoContext.disableIdentityTransfer;
    }

    public static boolean provideDisableAutomaticOutboundLinkTracking() {
        return One.getInstance().quatatoContext.disableAutomaticOutboundLinkTracking;
    }

    /**
     * Checks whether the One instance exists, so callers can check this before calling One methods.
     */
    public static boolean oneExists() {
        return One.getInstance() != null;
    }

    @Nullable
    public static PushMessagingEventHandler providePushMessagingEventHandler()
    {
        One one = One.getInstance();

        // Without an instance, this logs at debug level and returns null instead of failing.
        if (one == null)
        {
            QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL,
                    "Attempt to obtain PushMessagingEventHandler while it has not been initialized");
            return null;
        }
        else
        {
            return one.cloudMessagingManager;
        }
    }

    @Nullable
    public static NotificationResponseSender provideNotificationResponseSender()
    {
        One one = One.getInstance();

        // Unlike the push handler accessor, a missing instance here returns null without logging.
        if (one == null)
            return null;

        // The runtime network controller held by the instance's network controller serves as the
        // sender.
        return one.networkController.getRuntimeNetworkController();

    }

    public static boolean isAppInBackground() {
        return One.getInstance().quatatoContext.isAppInBackground();
    }
}
