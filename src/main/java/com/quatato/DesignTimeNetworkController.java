/*
 * Sends design-time REST requests through a OneDesignTimeApi and turns each answer into a success
 * or failure on the caller's UI callback, passing transport errors to a NetworkErrorHandler. init
 * must run first: it stores the connection parameters, builds the API from host, API key and
 * shared secret, and creates the error handler, which most methods then use. Loading interaction
 * contexts empties the shared web cache, then fetches or creates a context for every interaction
 * found on screen and caches each answer by interaction path. Deleting capture or tracking points
 * builds models from that cache. Capture points whose attribute id is a marker value first create
 * a new data attribute, retrying with numbered names on conflict.
 */
package com.quatato;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.quatato.adminscreens.CapturePointModel;
import com.quatato.adminscreens.ModelFactory;
import com.quatato.adminscreens.TrackingPointModel;
import com.quatato.connectivity.NetworkOperationCallback;
import com.quatato.connectivity.NetworkOperationError;
import com.quatato.connectivity.OneDesignTimeApi;
import com.quatato.connectivity.TransportImplFactory;
import com.quatato.connectivity.entitys.CapturePointData;
import com.quatato.connectivity.entitys.Captures;
import com.quatato.connectivity.entitys.InteractionData;
import com.quatato.connectivity.entitys.TrackingPointData;
import com.quatato.connectivity.entitys.requests.AddEditCapturePointRequest;
import com.quatato.connectivity.entitys.requests.AddNewDataAttributeRequest;
import com.quatato.connectivity.entitys.requests.AddOnClickTrackingPointRequest;
import com.quatato.connectivity.entitys.requests.AddOnLoadTrackingPointRequest;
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
import com.quatato.highlight.InteractionVisibilityResolver;
import com.quatato.utils.AdminErrorHandler;
import com.quatato.utils.NetworkErrorHandler;
import com.quatato.utils.TextUtil;
import com.quatato.utils.QuatatoLogger;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This handles all incoming and outgoing design-time rest messages
 */
public class DesignTimeNetworkController implements PreviewModeDataLoader {

    /**
     * Supplies the internet-connection check used by loadInteractionsContext and
     * editInteractionName; it stays null until init runs.
     */
    private OneBase quatatoObject = null;

    /**
     * Built by init or replaced by the setter; sendRequestAddNewDataAttribute is the only method
     * that checks it for null before use.
     */
    private OneDesignTimeApi designTimeApi;

    private OneActivityInteractions activityInteractions;

    /**
     * Holds host, credentials, workspace id and touchpoint URI; it is null until init, so the
     * workspace and host accessors throw NullPointerException if called earlier.
     */
    private NetworkController.ConnectionParameters connectionParameters;

    /**
     * One instance for the controller's whole life, so the clear() in loadInteractionsContext
     * empties the same cache that getAdminModeWebCache hands out and the delete methods read.
     */
    private final InteractionsDesignTimeWebCache interactionsAdminModeWebCache = new InteractionsDesignTimeWebCacheImpl();

    /**
     * Reports errors and receives UI callbacks for transport failures; init creates it, and tests
     * may swap it.
     */
    private NetworkErrorHandler designTimeNetworkErrorHandler;

    /**
     * Package-private; the object is unusable until init supplies parameters, API and error
     * handler.
     */
    DesignTimeNetworkController() {}

    /**
     * Setter for the Design Time service API
     * @param designTimeApi design-time service API
     */
    void setDesignTimeApi(OneDesignTimeApi designTimeApi) {
        // Replaces the API that init builds; calling init afterwards builds a new one and
        // overwrites this value.
        this.designTimeApi = designTimeApi;
    }

    void setActivityInteractions(OneActivityInteractions oneActivityInteractions) {
        activityInteractions = oneActivityInteractions;
    }

    /**
     * Read from the connection parameters on every call, so a setWorkspaceId change is seen by the
     * empty-workspace checks that follow.
     */
    public String getWorkspaceId() {
        return connectionParameters.getWorkspaceId();
    }

    void setWorkspaceId(String workspaceId) {
        connectionParameters.setWorkspaceId(workspaceId);
    }

    /**
     * The same host name that init passes to the transport factory.
     */
    public String getHost() {
        return connectionParameters.getHostName();
    }

    /**
     * Sets up the error handler and the design-time service API
     *
     * @param connectionParameters URL and credentials for connecting to Quatato One
     */
    void init(
            @NonNull NetworkController.ConnectionParameters connectionParameters,
            @NonNull OneBase quatatoObject,
            @NonNull OneActivityInteractions activityInteractions,
            @NonNull Context context
    ) {
        this.quatatoObject = quatatoObject;
        this.activityInteractions = activityInteractions;
        this.connectionParameters = connectionParameters;
        // The admin error handler is built from the Android Context, which is why init needs one.
        designTimeNetworkErrorHandler = new AdminErrorHandler(context);

        // Create api for authorized design-time requests
        designTimeApi = TransportImplFactory.getDesignTimeServiceApi(
                connectionParameters.getHostName(),
                connectionParameters.getApiKey(),
                connectionParameters.getSharedSecret()
        );
    }

    /**
     * Always returns the single final cache instance, never null.
     */
    @NonNull
    InteractionsDesignTimeWebCache getAdminModeWebCache() {
        return interactionsAdminModeWebCache;
    }

    /**
     * Lets tests inject a handler; a later init call replaces it with a new AdminErrorHandler.
     */
    @VisibleForTesting
    void setDesignTimeNetworkErrorHandler(NetworkErrorHandler designTimeNetworkErrorHandler) {
        this.designTimeNetworkErrorHandler = designTimeNetworkErrorHandler;
    }

    /**
     * A null body counts as a general failure: it is reported to the error handler and then to the
     * callback with an empty message. Transport errors go to handleNetworkErrorAuthorized together
     * with the UI callback.
     */
    @Override
    public void loadPreviewReleasesData(final NetworkOperationUICallback<GetAllReleasesResponse> callback) {
        designTimeApi.loadAvailableReleases(new NetworkOperationCallback<GetAllReleasesResponse>() {
            @Override
            public void onSuccess(GetAllReleasesResponse dataResponse) {
                if (dataResponse == null) {
                    designTimeNetworkErrorHandler.errorProcessing(ErrorType.GENERAL, null, null);
                    callback.onFailure(ErrorType.GENERAL, "");
                } else {
                    callback.onSuccess(dataResponse);
                }
            }

            @Override
            public void onFailure(NetworkOperationError error) {
                designTimeNetworkErrorHandler.handleNetworkErrorAuthorized(error, callback);
            }
        });
    }

    /**
     * send for an interaction region context request
     *
     * @param interactionUri - uri of interaction (and activity)
     * @param callback       - callback
     */
    private void getInteractionContext(String interactionUri,
                                       final NetworkOperationCallback<InteractionRegionResponse> callback) {
        // Logs the full URI before sending. The raw callback is passed straight to the API, so
        // callers see the unprocessed response.
        QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, "An interaction region context request sent for interaction: " + interactionUri);
        designTimeApi.loadInteractionContext(interactionUri, callback);

    }

    /**
     * send request on interaction context for every interaction on the screen
     *
     * @param callback network callback
     */
    public void loadInteractionsContext(NetworkOperationUICallback callback) {
        // Checks run in a fixed order: connectivity, then workspace id, then interaction
        // discovery. Each failure notifies the callback first and the error handler second, then
        // returns before any request is sent.
        if (!quatatoObject.isInternetConnectionAvailable()) {
            callback.onFailure(ErrorType.NO_INTERNET_CONNECTION, "");
            designTimeNetworkErrorHandler.errorProcessing(ErrorType.NO_INTERNET_CONNECTION, null, null);
            return;
        }

        if (TextUtil.isEmpty(getWorkspaceId())) {
            callback.onFailure(ErrorType.EMPTY_WORKSPACE_ID, "");
            designTimeNetworkErrorHandler.errorProcessing(ErrorType.EMPTY_WORKSPACE_ID, null, null);
            return;
        }

        // The cache is emptied before interactions are collected, so even when none are found,
        // contexts cached by an earlier load are gone.
        getAdminModeWebCache().clear();
        // Interactions are found from the activity currently on screen and the interaction root
        // views the provider returns.
        Set<String> interactions = InteractionVisibilityResolver.getAvailableInteractions(
                One.getInstance().getOnScreenActivity(),
                OneInternalProvider.provideInteractionRootViews()
        );
        // Without this guard an empty set would reach sendInteractionsRequests, which would send
        // nothing and never call the callback.
        if (interactions.size() == 0) {
            callback.onFailure(ErrorType.NO_INTERACTIONS_DETECTED, "");
            designTimeNetworkErrorHandler.errorProcessing(ErrorType.NO_INTERACTIONS_DETECTED, null, null);
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Trying to load interaction's context but no interactions where detected");
            return;
        }

        sendInteractionsRequests(interactions, callback);
    }

    /**
     * Sends one context request per interaction. It reports success once, when the last
     * outstanding request succeeds, or failure once, for the first problem. Example with paths A
     * and B: the loop leaves the count at 2. A returns data and is cached (count 1). B returns no
     * data (count 0), so a create is sent (count 1). The create succeeds and is cached (count 0),
     * and onSuccess fires. An empty set produces no callback at all.
     */
    void sendInteractionsRequests(Set<String> interactions, final NetworkOperationUICallback callback){
        // One-element arrays let the anonymous callbacks change counters shared by all requests;
        // this one counts requests sent but not yet answered.
        final int[] requestsCount = {0};
        // Set by the first failure. After that, later answers neither report success nor report
        // another failure.
        final boolean[] failure = {false};
        for (String interactionPath : interactions) {
            // The path is kept as the cache key and as the argument for a possible create request.
            final String requestInteraction = interactionPath;
            // Incremented before sending, so the request is counted before any answer can
            // decrement the total.
            requestsCount[0]++;
            // The context URI is the touchpoint URI joined directly to the interaction path, with
            // no separator added here.
            getInteractionContext(
                    (connectionParameters.getTouchpointUri() + interactionPath),
                    new NetworkOperationCallback<InteractionRegionResponse>() {
                        @Override
                        public void onSuccess(InteractionRegionResponse getInteractionContextResponse) {
                            // Decremented for every answer, even after a failure, so the count
                            // stays accurate.
                            requestsCount[0]--;
                            if(!failure[0]) {
                                // A null body is a general failure with a fixed message; the error
                                // handler is not involved.
                                if (getInteractionContextResponse == null) {
                                    failure[0] = true;
                                    callback.onFailure(
                                            ErrorType.GENERAL,
                                            "Can not load interaction context: an empty response received"
                                    );
                                } else if (getInteractionContextResponse.isSuccess() && getInteractionContextResponse.getStatus() == HttpURLConnection.HTTP_OK) {
                                    // Success requires both isSuccess() and HTTP 200; any other
                                    // combination falls to the error branch below.
                                    final InteractionData interactionData = getInteractionContextResponse.getData();
                                    if (interactionData == null) {
                                        // Create a new interaction
                                        requestsCount[0]++;
                                        // The count was raised for the create before this call.
                                        // That keeps the context answer's decrement from reaching
                                        // zero and reporting success while the interaction is
                                        // still being created.
                                        sendCreateInteraction(requestInteraction,
                                                new NetworkOperationCallback<InteractionRegionResponse>() {
                                                    @Override
                                                    public void onSuccess(InteractionRegionResponse interactionRegionResponse) {
                                                        // Balances the increment made before the create was
                                                        // sent.
                                                        requestsCount[0]--;
                                                        // As with context answers, a create answer after a
                                                        // reported failure is ignored.
                                                        if (failure[0]) {
                                                            return;
                                                        }
                                                        // A null create answer sets the failure flag, so any
                                                        // still-pending answers are ignored.
                                                        if (interactionRegionResponse == null) {
                                                            failure[0] = true;
                                                            callback.onFailure(
                                                                    ErrorType.GENERAL,
                                                                    "Can't create new interaction: an empty response received"
                                                            );
                                                        } else if (interactionRegionResponse.getStatus() == HttpURLConnection.HTTP_OK) {
                                                            // Cache resources for the new interaction
                                                            getAdminModeWebCache().cacheInteractionRegionContextResponse(
                                                                    requestInteraction,
                                                                    interactionRegionResponse
                                                            );
                                                            // Unlike the context answer, only the HTTP status is
                                                            // checked here. Success is reported only if this was
                                                            // the last request still outstanding.
                                                            if(requestsCount[0] == 0){
                                                                callback.onSuccess();
                                                            }
                                                        } else {
                                                            // A non-200 create answer fails with the server
                                                            // message, or "Unknown error" when that message is
                                                            // null or empty.
                                                            failure[0] = true;
                                                            String errorMsg = interactionRegionResponse.getMessage();
                                                            if (errorMsg == null || errorMsg.isEmpty()) {
                                                                errorMsg = "Unknown error";
                                                            }
                                                            QuatatoLogger.errorLog("Can't create new interaction: " + errorMsg);
                                                            callback.onFailure(ErrorType.GENERAL, errorMsg);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(NetworkOperationError error) {
                                                        requestsCount[0]--;
                                                        // Only the first failure is reported, and it stops a
                                                        // later answer from reporting success.
                                                        if(!failure[0]) {
                                                            failure[0] = true;
                                                            // The error handler receives the UI callback along
                                                            // with the network error.
                                                            designTimeNetworkErrorHandler.handleInteractionRegionError(error, callback);
                                                        }
                                                    }
                                                });
                                    } else {
                                        // Interaction is already exist cache required resources
                                        getAdminModeWebCache().cacheInteractionRegionContextResponse(
                                                requestInteraction, getInteractionContextResponse
                                        );
                                        // The existing context is cached under the interaction
                                        // path; success waits until no other request is
                                        // outstanding.
                                        if(requestsCount[0] == 0) {
                                            callback.onSuccess();
                                        }
                                    }
                                } else {
                                    // Reached when the answer is not successful or its status is
                                    // not 200. The server message is used, falling back to
                                    // "Unknown error".
                                    failure[0] = true;
                                    String errorMsg = getInteractionContextResponse.getMessage();
                                    if (errorMsg == null || errorMsg.isEmpty()) {
                                        errorMsg = "Unknown error";
                                    }
                                    QuatatoLogger.errorLog("Can not load interaction context: " + errorMsg);
                                    callback.onFailure(ErrorType.GENERAL, errorMsg);
                                }
                            }
                        }

                        @Override
                        public void onFailure(NetworkOperationError error) {
                            // A transport failure still decrements the count; only the first
                            // failure is passed to the error handler.
                            requestsCount[0]--;
                            if(!failure[0]) {
                                failure[0] = true;
                                designTimeNetworkErrorHandler.handleInteractionRegionError(error, callback);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Send a create interaction request
     *
     * @param interactionPath name of interaction and activity
     * @param callback        callback
     */
    void sendCreateInteraction(String interactionPath, NetworkOperationCallback<InteractionRegionResponse> callback) {
        // Form fields for the new interaction: a name generated from the path, two flags set to
        // false, and the same touchpoint-plus-path URI that context lookups use.
        Map<String, String> formParameters = new HashMap<>();
        formParameters.put("pagename", InteractionIdHelper.generateInteractionNameFromPath(interactionPath));
        formParameters.put("propositionCompleted", "false");
        formParameters.put("verified", "false");
        formParameters.put("url", connectionParameters.getTouchpointUri() + interactionPath);

        // The full parameter map is logged with the path.
        QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, "Create interaction request sent for interaction: " + interactionPath + " with parameters:\n"
                + formParameters.toString());
        designTimeApi.createInteractionRegion(formParameters, callback);
    }

    /**
     * A null callback only logs and sends nothing. The type string selects the request subclass:
     * "ON_LOAD" needs no path, "ON_CLICK" carries the model's path, and any other value fails
     * through the callback.
     */
    public void addTrackingPoint(TrackingPointModel trackingPoint, final NetworkOperationUICallback callback) {
        if (callback == null) {
            QuatatoLogger.errorLog("Callback parameter is null while sending add tracking point request");
            return;
        }
        AddTrackingPointRequest addTrackingPointRequest;
        // equals is called on the type itself, so a null type throws NullPointerException rather
        // than reaching the unknown-type branch.
        if (trackingPoint.getTrackingPointType().equals("ON_LOAD")) {
            addTrackingPointRequest = new AddOnLoadTrackingPointRequest();
        } else if (trackingPoint.getTrackingPointType().equals("ON_CLICK")) {
            addTrackingPointRequest = new AddOnClickTrackingPointRequest(trackingPoint.getPath());
        } else {
            QuatatoLogger.errorLog("Unknown tracking point type: " + trackingPoint.getTrackingPointType());
            callback.onFailure(ErrorType.GENERAL, "Unknown tracking point type: " + trackingPoint.getTrackingPointType());
            return;
        }
        // Shared fields are filled only after the subclass has been chosen.
        addTrackingPointRequest.setInteractionId(trackingPoint.getInteractionId());
        addTrackingPointRequest.setPropositionId(trackingPoint.getPropositionId());
        addTrackingPointRequest.setDataAdapterAttributeId(trackingPoint.getAttributeId());
        addTrackingPointRequest.setDataAdapterAttributeName(trackingPoint.getAttributeName());
        addTrackingPointRequest.setEventTypeId(trackingPoint.getEventTypeId());
        addTrackingPointRequest.setName(trackingPoint.getName());
        addTrackingPointRequest.setEnabled(trackingPoint.isEnabled());
        QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, addTrackingPointRequest.toString());

        // Success needs a non-null response with a non-null data section; the data is not used
        // beyond that check.
        designTimeApi.createTrackingPoint(addTrackingPointRequest, new NetworkOperationCallback<AddEditTrackingPointResponse>() {
            @Override
            public void onSuccess(AddEditTrackingPointResponse dataResponse) {
                if (dataResponse == null) {
                    callback.onFailure(
                            ErrorType.GENERAL,
                            "Can not load interaction context: an empty response received"
                    );
                } else {
                    TrackingPointData data = dataResponse.getData();
                    if (data == null) {
                        callback.onFailure(ErrorType.GENERAL, "Data section of the response is empty");
                    } else {
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(NetworkOperationError error) {
                // Transport errors are handed to the error handler together with the UI callback.
                designTimeNetworkErrorHandler.handleNetworkErrorAuthorized(error, callback);
            }
        });
    }

    /**
     * Builds a full edit request, including proposition name, event type name and goal completion,
     * then either deletes or updates the point. Both paths use one shared response callback.
     */
    public void editTrackingPoint(
            TrackingPointModel trackingPoint,
            final NetworkOperationUICallback callback) {
        // The tracking point type is fixed when the request is constructed; the other fields are
        // set afterwards.
        EditTrackingPointRequest request = new EditTrackingPointRequest(trackingPoint.getTrackingPointType());
        request.setName(trackingPoint.getName());
        request.setPath(trackingPoint.getPath());
        request.setPropositionName(trackingPoint.getPropositionName());
        request.setPropositionId(trackingPoint.getPropositionId());
        request.setDataAdapterAttributeId(trackingPoint.getAttributeId());
        request.setDataAdapterAttributeName(trackingPoint.getAttributeName());
        request.setEventTypeName(trackingPoint.getEventTypeName());
        request.setEventTypeId(trackingPoint.getEventTypeId());
        request.setGoalCompletion(trackingPoint.isCompletionActivity());
        request.setEnabled(trackingPoint.isEnabled());
        request.setInteractionId(trackingPoint.getInteractionId());
        request.setId(trackingPoint.getId());

        // Shared by the delete and update calls, so both are validated the same way: response
        // present and data present.
        NetworkOperationCallback<AddEditTrackingPointResponse> networkOperationCallback = new NetworkOperationCallback<AddEditTrackingPointResponse>() {
            @Override
            public void onSuccess(AddEditTrackingPointResponse response) {
                if (response == null) {
                    callback.onFailure(ErrorType.GENERAL, "Null response");
                } else {
                    TrackingPointData data = response.getData();
                    if (data == null) {
                        callback.onFailure(ErrorType.GENERAL, "Data section of the response is empty");
                    } else {
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(NetworkOperationError error) {
                designTimeNetworkErrorHandler.handleNetworkErrorAuthorized(error, callback);
            }
        };
        // A deletion sends only the id; an update sends the id together with the request.
        if (trackingPoint.isDelete()) {
            designTimeApi.deleteTrackingPoint(trackingPoint.getId(), networkOperationCallback);
        } else {
            designTimeApi.updateTrackingPoint(trackingPoint.getId(), request, networkOperationCallback);
        }
    }

    /**
     * Applies the same connectivity and workspace checks as loadInteractionsContext. A 200 answer
     * is cached under interactionPath, not under interactionId.
     */
    public void editInteractionName(
            final String interactionId,
            final String interactionPath,
            final String newInteractionName,
            final NetworkOperationUICallback networkOperationCallback
    ) {
        if (!quatatoObject.isInternetConnectionAvailable()) {
            networkOperationCallback.onFailure(ErrorType.NO_INTERNET_CONNECTION, "");
            designTimeNetworkErrorHandler.errorProcessing(ErrorType.NO_INTERNET_CONNECTION, null, null);
            return;
        }
        if (TextUtil.isEmpty(getWorkspaceId())) {
            networkOperationCallback.onFailure(ErrorType.EMPTY_WORKSPACE_ID, "");
            designTimeNetworkErrorHandler.errorProcessing(ErrorType.EMPTY_WORKSPACE_ID, null, null);
            return;
        }

        // Arguments go to the API in this order: id, new name, path.
        designTimeApi.editInteractionName(
                interactionId,
                newInteractionName,
                interactionPath,
                new NetworkOperationCallback<InteractionRegionResponse>() {
                    @Override
                    public void onSuccess(InteractionRegionResponse dataResponse) {
                        if (dataResponse == null) {
                            // A null answer is logged through the error handler before the
                            // callback is told.
                            designTimeNetworkErrorHandler.logNetworkError("Null data in the EditInteractionRegion response");
                            if (networkOperationCallback != null) {
                                networkOperationCallback.onFailure(
                                        ErrorType.GENERAL,
                                        "Can not load interaction context: an empty response received"
                                );
                            }
                        } else if (dataResponse.getStatus() == HttpURLConnection.HTTP_OK) {
                            // Cache resources for the renamed interaction
                            getAdminModeWebCache().cacheInteractionRegionContextResponse(
                                    interactionPath,
                                    dataResponse
                            );
                            // The callback is notified only after the renamed interaction's
                            // response has been cached.
                            if (networkOperationCallback != null) {
                                networkOperationCallback.onSuccess();
                            }
                        } else {
                            // Non-200 answers fail with the server message, or "Unknown error"
                            // when that message is null or empty.
                            String errorMsg = dataResponse.getMessage();
                            if (errorMsg == null || errorMsg.isEmpty()) {
                                errorMsg = "Unknown error";
                            }
                            designTimeNetworkErrorHandler.logNetworkError("Can't create new interaction: " + errorMsg);
                            if (networkOperationCallback != null) {
                                networkOperationCallback.onFailure(ErrorType.GENERAL, errorMsg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(NetworkOperationError error) {
                        // Transport errors go to the error handler with the caller's callback.
                        designTimeNetworkErrorHandler.handleNetworkErrorAuthorized(error, networkOperationCallback);
                    }
                }
        );
    }


    /**
     * A null callback only logs. The attribute id "NEW_DATA_ATTRIBUTE_ID" marks a point whose data
     * attribute must be created first; that path later calls sendRequestAddEditCapturePoint
     * itself.
     */
    public void addEditCapturePoint(CapturePointModel capturePointModel, final NetworkOperationUICallback callback) {
        if (callback == null) {
            QuatatoLogger.errorLog("Callback parameter is null while sending add capture point request");
            return;
        }
        // equals is called on the model's attribute id, so a null id throws NullPointerException.
        if (capturePointModel.getDataAdapterAttributeId().equals("NEW_DATA_ATTRIBUTE_ID")) {
            addNewDataAttribute(capturePointModel, callback);
        } else {
            sendRequestAddEditCapturePoint(capturePointModel, callback);
        }
    }

    /**
     * Send add/edit capture point request
     *
     * @param capturePointModel CapturePoint model
     * @param callback          network callback
     */
    private void sendRequestAddEditCapturePoint(CapturePointModel capturePointModel, final NetworkOperationUICallback callback) {
        AddEditCapturePointRequest request = getCapturePointRequest(capturePointModel);
        QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, "Send add/edit capture point request:" + request.toString());
        // The request is sent by setAddEditCapturePointRequest, which picks add, update or delete
        // from the model's flags.
        setAddEditCapturePointRequest(request, capturePointModel, callback);
    }

    /**
     * Get Add capture point request entity object
     *
     * @param capturePointModel CapturePoint model
     * @return AddEditCapturePointRequest object
     */
    private AddEditCapturePointRequest getCapturePointRequest(CapturePointModel capturePointModel) {
        // Basic fields are always copied; attribute, delay, capture type, proposition, element
        // name and type name are copied only for points that already exist.
        AddEditCapturePointRequest request = new AddEditCapturePointRequest();
        request.setName(capturePointModel.getName());
        request.setPath(capturePointModel.getPath());
        request.setEnabled(capturePointModel.isEnabled());
        request.setInteractionId(capturePointModel.getInteractionId());
        request.setDataAdapterAttributeId(capturePointModel.getDataAdapterAttributeId());
        request.setElementType(capturePointModel.getElementType());
        request.setDomainType(capturePointModel.getDomainType());

        if (!capturePointModel.isNew()) {
            request.setAttribute(capturePointModel.getAttribute());
            request.setCaptureDelay(capturePointModel.getCaptureDelay());
            request.setCaptureType(capturePointModel.getCaptureType());
            request.setPropositionId(capturePointModel.getPropositionId());
            request.setElementName(capturePointModel.getElementName());
            request.setTypeName(capturePointModel.getTypeName());
        }
        return request;
    }

    /**
     * Send first request to add new data attribute
     *
     * @param capturePointModel CapturePoint model
     * @param callback          network callback
     */
    private void addNewDataAttribute(final CapturePointModel capturePointModel, final NetworkOperationUICallback callback) {
        // Only the attribute type and the capture point's name come from the model; the remaining
        // arguments are passed as given.
        AddNewDataAttributeRequest request = new AddNewDataAttributeRequest(
                null,
                1,
                1,
                null,
                capturePointModel.getAttributeType(),
                null,
                capturePointModel.getName(),
                null
        );
        // The first attempt uses the plain name; 1 is the suffix for the first retry.
        sendRequestAddNewDataAttribute(capturePointModel, callback, request, 1);
    }

    /**
     * Send add new data attribute request
     *
     * @param capturePointModel CapturePoint model
     * @param callback          network callback
     * @param request           Add new data attribute request
     * @param tempId            id to append on attribute name
     */
    private void sendRequestAddNewDataAttribute(
            final CapturePointModel capturePointModel,
            final NetworkOperationUICallback callback,
            final AddNewDataAttributeRequest request,
            final int tempId) {
        // With no API set, nothing is sent and the callback is never called.
        if (designTimeApi != null) {
            NetworkOperationCallback<AddNewDataAttributeResponse> networkOperationCallback = new NetworkOperationCallback<AddNewDataAttributeResponse>() {
                @Override
                public void onSuccess(AddNewDataAttributeResponse dataResponse) {
                    // A missing body or data section fails without touching the model.
                    if (dataResponse == null || dataResponse.getData() == null) {
                        callback.onFailure(ErrorType.GENERAL, "Can't create new data attribute: an empty response received");
                        return;
                    }
                    // The model now carries the server's attribute id and name, so the capture
                    // point request built next references the new attribute rather than the marker
                    // id.
                    capturePointModel.setDataAdapterAttributeId(dataResponse.getData().getId());
                    capturePointModel.setAttributeName(dataResponse.getData().getName());
                    sendRequestAddEditCapturePoint(capturePointModel, callback);
                }

                @Override
                public void onFailure(NetworkOperationError error) {
                    // Name conflict: retry with a numbered name
                    if (error.getHttpStatusCode() == HttpURLConnection.HTTP_CONFLICT) {
                        // Each retry builds the name from the model's original name, so suffixes
                        // do not pile up. Example: "Price" conflicts, "Price - 1" is tried next,
                        // then "Price - 2". Retries continue for as long as the server answers
                        // 409.
                        request.setName(capturePointModel.getName() + " - " + tempId);
                        sendRequestAddNewDataAttribute(capturePointModel, callback, request, tempId + 1);
                    } else {
                        // Any status other than 409 goes to the error handler with the UI
                        // callback.
                        designTimeNetworkErrorHandler.handleNetworkErrorAuthorized(error, callback);
                    }
                }
            };
            // The model's customer metadata id is sent alongside the request.
            designTimeApi.createNewDataAttribute(
                    request,
                    capturePointModel.getCustomerMetaDataId(),
                    networkOperationCallback
            );
        }
    }

    /**
     * Send delete capture point request
     *
     * @param interactionId   Quatato One Interaction ID
     * @param interactionPath Quatato One Activity context
     * @param capturePointId  capture point ID
     * @param callback        network callback
     */
    public void deleteCapturePoint(String interactionId, String interactionPath, String capturePointId, final NetworkOperationUICallback callback) {
        // The model is rebuilt from the web cache by interaction id, path and capture point id.
        CapturePointModel capturePointModel = ModelFactory.createCapturePointModelFromCache(
                getAdminModeWebCache(),
                interactionId,
                interactionPath,
                capturePointId
        );
        AddEditCapturePointRequest request = getCapturePointRequest(capturePointModel);
        QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, "delete capture point request:" + request.toString());
        // The delete flag is set after the request is built. It only affects routing in
        // setAddEditCapturePointRequest, and a model that reports isNew still takes the add
        // branch.
        capturePointModel.setDelete(true);
        setAddEditCapturePointRequest(request, capturePointModel, callback);
    }

    public void deleteTrackingPoint(String interactionId, String interactionPath, String trackingPointId, final NetworkOperationUICallback callback) {
        // When the cached model has no id, the id passed in is used, so the delete request always
        // names the requested point.
        TrackingPointModel trackingPointModel = ModelFactory.createTrackingPointModelFromCache(getAdminModeWebCache(), interactionId, interactionPath, trackingPointId);
        if (trackingPointModel.getId() == null) {
            trackingPointModel.setId(trackingPointId);
        }

        trackingPointModel.setDelete(true);
        // editTrackingPoint sees the delete flag and sends a delete by id.
        editTrackingPoint(trackingPointModel, callback);
    }

    /**
     * Set a capture point request and send
     *
     * @param request           entity object of add/edit capture point request
     * @param capturePointModel CapturePoint model
     * @param callback          network callback
     */
    private void setAddEditCapturePointRequest(final AddEditCapturePointRequest request, final CapturePointModel capturePointModel, final NetworkOperationUICallback callback) {
        // Validates answers the same way as the tracking point calls: a null response or a null
        // data section fails.
        NetworkOperationCallback<AddEditCapturePointResponse> networkOperationCallback = new NetworkOperationCallback<AddEditCapturePointResponse>() {
            @Override
            public void onSuccess(AddEditCapturePointResponse response) {
                if (response == null) {
                    callback.onFailure(ErrorType.GENERAL, "Null response");
                } else {
                    CapturePointData data = response.getData();
                    if (data == null) {
                        callback.onFailure(ErrorType.GENERAL, "Data section of the response is empty");
                    } else {
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(NetworkOperationError error) {
                designTimeNetworkErrorHandler.handleNetworkErrorAuthorized(error, callback);
            }
        };
        // isNew is checked first, so the delete flag matters only for existing points.
        if (capturePointModel.isNew()) {//Means this request to add new capture point
            designTimeApi.addCapturePoint(request, networkOperationCallback);
        } else {
            if (capturePointModel.isDelete()) {
                designTimeApi.deleteCapturePoint(capturePointModel.getId(), networkOperationCallback);
            } else {
                designTimeApi.updateCapturePoint(capturePointModel.getId(), request, networkOperationCallback);
            }
        }
    }

    public void removeCapturePointById(String interactionId, String capturePointId) {
        // The cached response is looked up by the interaction id argument.
        InteractionRegionResponse interactionRegionResponse = interactionsAdminModeWebCache.getCachedContextResponseForInteraction(interactionId);

        if (interactionRegionResponse != null) {
            // Matching entries are replaced in place with empty Captures objects, so the array
            // keeps its length; only the first match is replaced.
            Captures[] capturesPointData = interactionRegionResponse.getData().getCapturePoints();
            for (int i = 0; i < capturesPointData.length; i++) {
                // equals is called on the argument, so a null element id never matches.
                if (capturePointId.equals(capturesPointData[i].getId())) {
                    capturesPointData[i] = new Captures();
                    return;
                }
            }
        }
    }

    public void removeTrackingPointById(String interactionId, String trackingPointId) {
        InteractionRegionResponse interactionRegionResponse = interactionsAdminModeWebCache
                .getCachedContextResponseForInteraction(interactionId);

        if (interactionRegionResponse != null) {
            // Works like removeCapturePointById: the first matching entry becomes an empty
            // TrackingPointData in the cached array.
            TrackingPointData[] trackingPointData = interactionRegionResponse.getData().getTrackingPoints();
            for (int i = 0; i < trackingPointData.length; i++) {
                if (trackingPointId.equals(trackingPointData[i].getId())) {
                    trackingPointData[i] = new TrackingPointData();
                    return;
                }
            }
        }
    }

    /**
     * Passes the callback straight through; the error handler is not involved.
     */
    public void loadPropositionList(NetworkOperationCallback<PropositionResponse> callback) {
        designTimeApi.loadPropositions(callback);
    }

    /**
     * Forwards directly; the caller handles raw answers and errors.
     */
    public void loadListOfDataAttributes(NetworkOperationCallback<DataAttributesListResponse> callback) {
        designTimeApi.loadDataAttributes(callback);
    }

    /**
     * Forwards directly; the caller handles raw answers and errors.
     */
    public void loadActivityTypesList(NetworkOperationCallback<ActivityTypesResponse> callback) {
        designTimeApi.loadActivityTypes(callback);
    }

    OneDesignTimeApi getDesignTimeApi() {
        return designTimeApi;
    }
}
