/*
 * Builds the admin-screen models for tracking points and capture points, either blank or filled
 * from the cached server response for an interaction. The cache lookup uses
 * interactionOurUniqueId, and the arrays in the response are searched in order for the first entry
 * with the requested id. If there is no cached response, or no entry matches, an error is logged
 * and a blank model is built from interactionId instead.
 */
package com.quatato.adminscreens;

import com.quatato.InteractionsDesignTimeWebCache;
import com.quatato.connectivity.entitys.Captures;
import com.quatato.connectivity.entitys.TrackingPointData;
import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;
import com.quatato.utils.QuatatoLogger;

public class ModelFactory {
    /**
     * interactionId is used only for the blank fallback model; the cached values supply their own
     * interaction id.
     */
    public static TrackingPointModel createTrackingPointModelFromCache(InteractionsDesignTimeWebCache interactionsDesignTimeWebCache, String interactionId, String interactionOurUniqueId, String trackingPointId) {
        TrackingPointModel newTrackingPointModel;
        TrackingPointData trackingPointData = null;
        InteractionRegionResponse regionResponse = interactionsDesignTimeWebCache.getCachedContextResponseForInteraction(interactionOurUniqueId);
        if (regionResponse != null) {
            TrackingPointData[] trackingPoints = regionResponse.getData().getTrackingPoints();
            // Linear scan that stops at the first tracking point whose id equals trackingPointId;
            // the id of each entry is dereferenced without a null check.
            for (int i = 0; i < trackingPoints.length; i++) {
                TrackingPointData tp = trackingPoints[i];
                if (tp.getId().equals(trackingPointId)) {
                    trackingPointData = tp;
                    break;
                }
            }
        }

        if(trackingPointData == null) {
            QuatatoLogger.errorLog("Tracking point with id="+trackingPointId+" wasn't found in a server response");
            // Falls back to the same two-argument constructor that createNewTrackingPointModel
            // uses, with "ON_LOAD" as its second argument.
            newTrackingPointModel = new TrackingPointModel(interactionId, "ON_LOAD");
        } else {

            newTrackingPointModel = new TrackingPointModel(
                    trackingPointData.getName(), trackingPointData.getId(),
                    trackingPointData.getPath(), trackingPointData.getInteractionId(),
                    trackingPointData.getPropositionId(), trackingPointData.getPropositionName(),
                    trackingPointData.getDataAdapterAttributeId(), trackingPointData.getDataAdapterAttributeName(),
                    trackingPointData.getEventTypeId(), trackingPointData.getEventTypeName(),
                    trackingPointData.getTrackingPointType(), trackingPointData.isGoalCompletion(),
                    trackingPointData.getCreatedDate(), trackingPointData.isEnabled());
        }
        return newTrackingPointModel;
    }

    public static TrackingPointModel createNewTrackingPointModel(String interactionId, String eventTypeName){
        return new TrackingPointModel(interactionId, eventTypeName);
    }

    public static CapturePointModel createNewCapturePointModel(String interactionId) {
        return new CapturePointModel(interactionId);
    }

    public static CapturePointModel createCapturePointModelFromCache(InteractionsDesignTimeWebCache interactionsDesignTimeWebCache,
                                                                     String interactionId, String interactionOurUniqueId,
                                                                     String capturePointId) {
        CapturePointModel newCapturePointModel;
        Captures captureData = null;
        InteractionRegionResponse regionResponse = interactionsDesignTimeWebCache.getCachedContextResponseForInteraction(interactionOurUniqueId);
        if (regionResponse != null) {
            Captures[] capturePoints = regionResponse.getData().getCapturePoints();
            // Linear scan that skips entries with a null id and stops at the first match.
            for (int i = 0; i < capturePoints.length; i++) {
                Captures cp = capturePoints[i];
                if (cp.getId() != null && cp.getId().equals(capturePointId)) {
                    captureData = cp;
                    break;
                }
            }
        }

        if(captureData == null) {
            QuatatoLogger.errorLog("Capture point with id="+capturePointId+" wasn't found in a server response");
            newCapturePointModel = new CapturePointModel(interactionId);
        } else {
            // The domain name from the response is passed as the domainType argument, and
            // captureData.getId() keeps the server id on the model.
            newCapturePointModel = new CapturePointModel(captureData.getAttribute(),
                    captureData.getDataAdapterAttributeId(), captureData.getCapturePhase(),
                    captureData.getPath(), captureData.getDomainName(), captureData.getCaptureDelay(),
                    captureData.getElementType(), captureData.isEnabled(),
                    captureData.getCaptureType(), captureData.getPropositionId(),
                    captureData.getElementName(), captureData.getInteractionId(), captureData.getName(),
                    captureData.getTypeName(), captureData.getId());

            // Because the model is not new, a non-null attribute here goes through
            // setDataAdapterAttributeId, which snapshots the values just loaded as origin; later
            // edits are compared against them. A null attribute leaves the model unchanged.
            newCapturePointModel.setAttributeData(captureData.getDataAdapterAttribute());
        }
        return newCapturePointModel;
    }
}
