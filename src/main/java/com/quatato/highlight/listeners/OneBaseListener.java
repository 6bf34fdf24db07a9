/*
 * Shared base for tracking listeners: subclasses wrap a view's own listener and call
 * onElementClick, which reads the cached server response for the element's interaction and sends
 * capture values and matching tracker ids through the runtime network controller. updateViewMeta
 * records a listener on its view, and ejectTrackingPoint reads that record back so the subclass's
 * removeListener can restore the view.
 */
package com.quatato.highlight.listeners;

import android.support.v4.util.ArrayMap;
import android.view.View;

import com.quatato.NetworkController;
import com.quatato.OneInteractionElementsPath;
import com.quatato.OneInternalProvider;
import com.quatato.captures.CaptureElementDataRetriever;
import com.quatato.captures.DataCaptureException;
import com.quatato.captures.ViewMetaInformationHelper;
import com.quatato.connectivity.entitys.Captures;
import com.quatato.connectivity.entitys.Trackers;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.model.PreviewModeModel;
import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class OneBaseListener {

    private static final String DEBUG_TAG = OneBaseListener.class.getSimpleName();
    private static boolean DEBUG = true;

    /**
     * Element whose path and interaction name are reported on each event; subclasses set it at
     * construction and may replace it later through setElementItem.
     */
    protected ElementItem elementItem;

    protected void setElementItem(ElementItem elementItem) {
        this.elementItem = elementItem;
    }

    protected void onElementClick(ElementItem elementItem) {
        // Nothing is reported in admin mode. Capture points are sent before tracking
        // points for the same click.
        if (OneInternalProvider.provideAdminModeModel().getMode() != PreviewModeModel.Mode.ADMIN) {
            processCapturePoints(elementItem);

            // Tracking applies only to elements inside an interaction, because the cached response
            // is looked up by interaction name.
            if (elementItem.isInInteractionContext()) {
                BaseResponse response = OneInternalProvider.provideCachedResponseForInteraction(elementItem.getInteractionName());
                if (response != null) {
                    Trackers[] trackers = response.getTrackers();
                    if (trackers != null && trackers.length != 0) {
                        List<String> trackingEvents = new ArrayList<String>();
                        for (int i = 0; i < trackers.length; i++) {
                            // matches() requires the pattern to cover the whole path: with
                            // trackers A and B where only A's pattern matches the clicked path, a
                            // single id, A's, is sent.
                            if (trackers[i].getPattern().matcher(elementItem.getPath()).matches()) {
                                trackingEvents.add(trackers[i].getId());
                            }
                        }
                        if (trackingEvents.size() != 0) {
                            NetworkController.getInstance().getRuntimeNetworkController().sendTrackingPoints(elementItem.getInteractionName(),
                                    trackingEvents);
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects, for each capture in the cached response, the current value of the element its
     * pattern finds relative to the clicked element, keyed by capture id. A capture whose element
     * isn't found or whose read throws is skipped without stopping the rest; if two captures share
     * an id, the later value replaces the earlier.
     */
    private void processCapturePoints(ElementItem elementItem) {
        if (OneInternalProvider.provideAdminModeModel().getMode() != PreviewModeModel.Mode.ADMIN) {
            BaseResponse response = OneInternalProvider.provideCachedResponseForInteraction(elementItem.getInteractionName());
            if (response != null) {
                Captures[] captures = response.getCaptures();
                if (captures != null) {
                    ArrayMap<String, String> capturedDataBundle = new ArrayMap<>();
                    int capturesLength = captures.length;
                    for (int i = 0; i < capturesLength; i++) {
                        ElementItem elementToCapture = OneInteractionElementsPath.findMatchingElement(captures[i].getPattern(), elementItem);

                        if (elementToCapture != null) {
                            try {
                                String elementDataValue = CaptureElementDataRetriever.getOnLoadElementData(elementToCapture.getElementView());
                                capturedDataBundle.put(captures[i].getId(), elementDataValue);
                            } catch (DataCaptureException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // One bundle is sent per click, and nothing when no value was read.
                    if (!capturedDataBundle.isEmpty()) {
                        NetworkController.getInstance().getRuntimeNetworkController().sendCapturePointsBundle(elementItem.getInteractionName(),
                                capturedDataBundle);
                    }
                }
            }
        }
    }

    static void updateViewMeta(View view, OneBaseListener baseListener) {
        ViewMetaInformationHelper.setTrackingEnabled(view, true, baseListener);
    }

    /**
     * The stored listener restores the view through removeListener, then the tracked flag and
     * stored listener are cleared, even if restoring threw ClassCastException. A view flagged as
     * tracked but with no stored listener is left as it is.
     */
    public static void ejectTrackingPoint(View view) {
        boolean isTrackingPointInjected = ViewMetaInformationHelper.isTrackingEnabled(view);
        if (isTrackingPointInjected) {
            OneBaseListener oneBaseListener = ViewMetaInformationHelper.getInjectedListener(view);
            if (oneBaseListener != null) {
                try {
                    oneBaseListener.removeListener(view);
                } catch (ClassCastException e) {
                    QuatatoLogger.errorLog("Error while ejecting tracking from view");
                }
                ViewMetaInformationHelper.setTrackingEnabled(view, false, null);
            }
        }
    }

    /**
     * Subclasses put back on the view whatever they replaced when injected.
     */
    abstract void removeListener(View view) throws ClassCastException;
}
