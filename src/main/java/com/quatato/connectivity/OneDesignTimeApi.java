/*
 * Lists the admin-mode operations a transport implements: loading and editing interaction regions,
 * creating, updating and deleting tracking and capture points, reading releases, propositions,
 * data attributes and activity types, and creating data attributes. Most operations report through
 * a NetworkOperationCallback typed to their response. authenticate and getWorkspaceId instead
 * return a GenericNetworkResponse, so they block the caller until the response arrives.
 */
package com.quatato.connectivity;

import com.quatato.connectivity.entitys.requests.AddEditCapturePointRequest;
import com.quatato.connectivity.entitys.requests.AddNewDataAttributeRequest;
import com.quatato.connectivity.entitys.requests.AddTrackingPointRequest;
import com.quatato.connectivity.entitys.requests.EditTrackingPointRequest;
import com.quatato.connectivity.entitys.responses.ActivityTypesResponse;
import com.quatato.connectivity.entitys.responses.AddEditCapturePointResponse;
import com.quatato.connectivity.entitys.responses.AddEditTrackingPointResponse;
import com.quatato.connectivity.entitys.responses.AddNewDataAttributeResponse;
import com.quatato.connectivity.entitys.responses.DataAttributesListResponse;
import com.quatato.connectivity.entitys.responses.GetAllReleasesResponse;
import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;
import com.quatato.connectivity.entitys.responses.PropositionResponse;
import com.quatato.connectivity.entitys.responses.WorkspaceResponse;

import java.util.Map;

/**
 * Design-time (admin mode) endpoints.
 */
public interface OneDesignTimeApi {

    void loadInteractionContext(String interactionUri, NetworkOperationCallback<InteractionRegionResponse> callback);

    /**
     * Creation takes plain form fields instead of a request entity.
     */
    void createInteractionRegion(Map<String, String> formParams, NetworkOperationCallback<InteractionRegionResponse> callback);

    /**
     * A rename needs the id, the new name and the interaction path together.
     */
    void editInteractionName(String interactionId, String newInteractionName, String interactionPath,
                             NetworkOperationCallback<InteractionRegionResponse> callback);

    void createTrackingPoint(AddTrackingPointRequest request, NetworkOperationCallback<AddEditTrackingPointResponse> callback);

    /**
     * Update and delete address a point by its id; create takes only the request. Capture points
     * follow the same pattern.
     */
    void updateTrackingPoint(String trackingPointId, EditTrackingPointRequest request,
                             NetworkOperationCallback<AddEditTrackingPointResponse> callback);

    void deleteTrackingPoint(String trackingPointId, NetworkOperationCallback<AddEditTrackingPointResponse> callback);

    void addCapturePoint(AddEditCapturePointRequest request, NetworkOperationCallback<AddEditCapturePointResponse> callback);

    void updateCapturePoint(String capturePointId, AddEditCapturePointRequest request,
                            NetworkOperationCallback<AddEditCapturePointResponse> callback);

    void deleteCapturePoint(String capturePointId, NetworkOperationCallback<AddEditCapturePointResponse> callback);

    void loadAvailableReleases(NetworkOperationCallback<GetAllReleasesResponse> callback);

    void loadPropositions(NetworkOperationCallback<PropositionResponse> callback);

    void loadDataAttributes(NetworkOperationCallback<DataAttributesListResponse> callback);

    void loadActivityTypes(NetworkOperationCallback<ActivityTypesResponse> callback);

    /**
     * customerMetaData is passed next to the request, not inside it.
     */
    void createNewDataAttribute(AddNewDataAttributeRequest request, String customerMetaData,
                                NetworkOperationCallback<AddNewDataAttributeResponse> callback);

    /**
     * Synchronous login; the response keeps the HTTP status (401 for wrong credentials).
     */
    GenericNetworkResponse authenticate(String username, String password);

    /**
     * Looks up a workspace by site key. Its response is typed, unlike the raw one from
     * authenticate.
     */
    GenericNetworkResponse<WorkspaceResponse> getWorkspaceId(String siteKey);
}
