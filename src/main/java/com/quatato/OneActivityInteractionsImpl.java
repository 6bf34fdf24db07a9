/*
 * Tracks the interaction names currently on screen together with their root views, and caches the
 * track-interaction response received for each one. When a name first appears, it may request that
 * interaction's context or collect its element paths, depending on the SDK mode and the admin
 * model mode. A cached response registers captures and trackers, and removing the interaction,
 * selecting a new release or changing mode undoes them through the cached response. Removing an
 * interaction also informs the notification manager so that dependent notifications are closed.
 */
package com.quatato;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.quatato.captures.OneCaptures;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.highlight.InteractionVisibilityResolver;
import com.quatato.model.PreviewModeModel;
import com.quatato.utils.QuatatoLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OneActivityInteractionsImpl implements OneActivityInteractions, InteractionsRuntimeWebCache,
        PreviewModeModel.OnActiveReleaseChangeListener, PreviewModeModel.OnModeChangedListener {

    private final static String DEBUG_TAG = OneActivityInteractionsImpl.class.getSimpleName();
    /**
     * interactionsInSpace from {@link com.quatato.OneActivityInteractions} interface
     */
    private Set<String> interactionsInSpace = new LinkedHashSet<>();
    /**
     * Cache to persist interactions root views during runtime.
     */
    private ArrayMap<String, View> interactionRootViews = new ArrayMap<>();

    /**
     * our cache that stores track interaction response, the key is interaction name.
     */
    private Map<String, BaseResponse> trackInteractionResponseCache = new HashMap<>();

    /**
     * used for tracking elements paths
     */
    private OneInteractionElementsPath interactionElementsPath = OneInteractionElementsPath.getInstance();

    private OneCaptures oneCaptures = OneCaptures.createOneCaptures();
    /**
     * When null, no interaction requests are sent and onNewReleaseSelected does nothing.
     */
    private InteractionContextLoader interactionContextLoader;
    OneModes operationMode;
    /**
     * When true, it blocks the automatic interaction requests on add and on release change.
     */
    private boolean isTrackingStateDisabled = false;

    OneActivityInteractionsImpl(OneModes operationMode, InteractionContextLoader interactionContextLoader) {
        this.operationMode = operationMode;
        this.interactionContextLoader = interactionContextLoader;
    }

    void setTrackingDisabledState(boolean isTrackingStateDisabled) {
        this.isTrackingStateDisabled = isTrackingStateDisabled;
    }

    public OneCaptures getOneCaptures() {
        return oneCaptures;
    }

    /**
     * The view is updated on every call, but logging, requests and path collection happen only on
     * the first add. For example, adding "home" twice stores the second view without sending a
     * second request.
     */
    public void addInteractionOnScreen(String interactionName, View interactionView) {
        boolean isInteractionIgnored = InteractionIdHelper.isInteractionViewIgnored(interactionView);

        if (!isInteractionIgnored) {
            boolean isAdded = interactionsInSpace.add(interactionName);
            interactionRootViews.put(interactionName, interactionView);

            if (isAdded) {
                QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Interaction " + interactionName + " appears on screen");

                if (interactionContextLoader != null
                        && (OneModes.USER_MODE == operationMode  // For User mode we make an interaction call when element appears on the screen
                        || OneModes.ADMIN_MODE == operationMode && OneInternalProvider.provideAdminModeModel().getMode() == PreviewModeModel.Mode.PREVIEW)
                        && !isTrackingStateDisabled) {


                    Activity activity = One.getInstance().getOnScreenActivity();
                    // Sends the request only if the visibility resolver lists this name among the
                    // available interactions for the current activity and its root views.
                    Set<String> interactions = InteractionVisibilityResolver.getAvailableInteractions(activity, getRootViews());

                    if (interactions.contains(interactionName)) {
                        interactionContextLoader.sendInteractionRequest(interactionName, null);
                    }
                }

                if (OneModes.ADMIN_MODE == operationMode && OneInternalProvider.provideAdminModeModel().getMode() == PreviewModeModel.Mode.ADMIN) {
                    // in admin mode 1 the element paths of the interaction are collected
                    interactionElementsPath.addInteraction(interactionName, interactionView);
                }
            }
        }
    }

    /**
     * Captures and tracker listeners are torn down using the cached response before that entry is
     * removed; an unknown name passes through as no-ops and still reaches the notification
     * manager.
     */
    public void removeInteraction(String interactionName, View interactionView) {
        interactionsInSpace.remove(interactionName); //remove interaction name from interaction set
        interactionRootViews.remove(interactionName);
        BaseResponse response = trackInteractionResponseCache.get(interactionName);
        if (response != null) {
            oneCaptures.onInteractionRemovedFromScreen(interactionName, response.getCaptures(), interactionElementsPath);
            interactionElementsPath.removeSingleTrackingPointEventListeners(interactionName, response);
        }
        trackInteractionResponseCache.remove(interactionName);
        interactionElementsPath.removeInteraction(interactionName, interactionView);

        if (One.getInstance().getNotificationManager() != null) {
            One.getInstance().getNotificationManager().onInteractionRemoved(interactionName);
        }
    }

    public void removeAllInteractions() {
        String[] interactionsLocal = new String[interactionsInSpace.size()]; //to avoid ConcurrentModificationException while removing item from Set
        interactionsInSpace.toArray(interactionsLocal);
        for (int i = 0; i < interactionsLocal.length; i++) {
            removeInteraction(interactionsLocal[i], interactionRootViews.get(interactionsLocal[i])); // removes not only interaction name from interaction set but also from cached
        }
        interactionsInSpace.clear();
        interactionRootViews.clear();
        trackInteractionResponseCache.clear();
    }

    /**
     * Returns a copy, so changing it does not affect tracking.
     */
    public Set<String> getInteractions() {
        return new LinkedHashSet<>(interactionsInSpace);
    }

    public List<View> getInteractionViews() {
        return new ArrayList<>(interactionRootViews.values());
    }

    private boolean isInteractionOnScreen(String interactionName) {
        if (TextUtils.isEmpty(interactionName)) {
            return false;
        }
        return interactionsInSpace.contains(interactionName);
    }

    /**
     * Responses for interactions no longer on screen are ignored. Element paths are registered and
     * trackers injected only when the response has at least one capture or tracker, while
     * oneCaptures is informed in every accepted case. The response must be non-null.
     */
    @Override
    public void cacheTrackInteractionResponse(String interactionName, BaseResponse response) {
        if (interactionsInSpace.contains(interactionName)) {
            if (trackInteractionResponseCache.containsKey(interactionName)) {
                trackInteractionResponseCache.remove(interactionName);
            }
            trackInteractionResponseCache.put(interactionName, response);

            if((response.getCaptures() != null && response.getCaptures().length > 0)
                    || (response.getTrackers() != null && response.getTrackers().length > 0)) {
                interactionElementsPath.addInteraction(interactionName, interactionRootViews.get(interactionName));
                interactionElementsPath.injectTrackers(interactionName, response);
            }

            oneCaptures.onInteractionResponseReceived(interactionName, response.getCaptures(), interactionElementsPath);
        }
    }

    public BaseResponse getCachedTrackInteractionResponse(String interactionName) {
        return trackInteractionResponseCache.get(interactionName);
    }

    /**
     * Tears down captures and listeners for every cached response and empties the cache; in
     * PREVIEW mode with tracking enabled it then requests every interaction the resolver reports
     * as available. All of this is skipped when no loader was given.
     */
    @Override
    public void onNewReleaseSelected() {
        if (interactionContextLoader != null) {

            for (String interactionName : interactionsInSpace) {
                BaseResponse response = trackInteractionResponseCache.get(interactionName);
                if (response != null) {
                    oneCaptures.onInteractionRemovedFromScreen(interactionName, response.getCaptures(), interactionElementsPath);
                    interactionElementsPath.removeSingleTrackingPointEventListeners(interactionName, response);
                }
            }

            trackInteractionResponseCache.clear();


            int mode = OneInternalProvider.provideAdminModeModel().getMode();

            if (mode == PreviewModeModel.Mode.PREVIEW && !isTrackingStateDisabled) {
                Activity activity = One.getInstance().getOnScreenActivity();
                Set<String> interactions = InteractionVisibilityResolver.getAvailableInteractions(activity, getRootViews());
                for (String interactionName : interactions) {
                    interactionContextLoader.sendInteractionRequest(interactionName, null);
                }
            }
        }
    }

    /**
     * Does the same teardown as a release change, whatever the loader and mode, but sends no new
     * requests.
     */
    @Override
    public void onModeChanged(int mode) {
        for (String interactionName : interactionsInSpace) {
            BaseResponse response = trackInteractionResponseCache.get(interactionName);
            if (response != null) {
                oneCaptures.onInteractionRemovedFromScreen(interactionName, response.getCaptures(), interactionElementsPath);
                interactionElementsPath.removeSingleTrackingPointEventListeners(interactionName, response);
            }
        }

        trackInteractionResponseCache.clear();
    }


    /**
     * Collects the stored views in map order for the visibility resolver.
     */
    private ArrayList<View> getRootViews() {
        ArrayList<View> rootViews = new ArrayList<>();
        for (Map.Entry<String, View> interaction : interactionRootViews.entrySet()) {
            rootViews.add(interaction.getValue());
        }

        return rootViews;
    }
}
