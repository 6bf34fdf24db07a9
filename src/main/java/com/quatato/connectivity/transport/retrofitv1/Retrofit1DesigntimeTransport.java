/*
 * Exposes the design-time service calls as methods that return at once and report through a
 * NetworkOperationCallback, plus two blocking calls that return a GenericNetworkResponse. Each
 * asynchronous method starts a new thread, gets the matching Retrofit interface from the inherited
 * serviceInterfaceProvider and calls it with a BypassCallback. That BypassCallback forwards either
 * the typed body or an Rv1NetworkOperationError to the caller's callback. The two blocking
 * methods, authenticate and getWorkspaceId, run on the calling thread and turn every outcome,
 * thrown exceptions included, into a Retrofit1GenericResponse. The only state the calls share is
 * the provider built in the superclass constructor.
 */
package com.quatato.connectivity.transport.retrofitv1;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatato.connectivity.GenericNetworkResponse;
import com.quatato.connectivity.NetworkOperationCallback;
import com.quatato.connectivity.OneDesignTimeApi;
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
import com.quatato.connectivity.transport.retrofitv1.web.AddCapturePointApi;
import com.quatato.connectivity.transport.retrofitv1.web.AddNewDataAttributeApi;
import com.quatato.connectivity.transport.retrofitv1.web.AddTrackingPointApi;
import com.quatato.connectivity.transport.retrofitv1.web.AuthenticationApi;
import com.quatato.connectivity.transport.retrofitv1.web.CreateInteractionRegionApi;
import com.quatato.connectivity.transport.retrofitv1.web.EditCapturePointApi;
import com.quatato.connectivity.transport.retrofitv1.web.EditInteractionRegionNameApi;
import com.quatato.connectivity.transport.retrofitv1.web.EditTrackingPointApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetActivityTypesApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetAllReleasesApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetDataAttributesListApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetInteractionContextApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetPropositionsApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetWorkspaceApi;

import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Retrofit1DesigntimeTransport extends Retrofit1Transport implements OneDesignTimeApi {

    /**
     * The host, customer key and secret go unchanged to the superclass, which builds the provider
     * every method below uses; no request is sent here.
     */
    public Retrofit1DesigntimeTransport(@NonNull String host, @NonNull String customerKey, @NonNull String secret) {
        super(host, customerKey, secret);
    }

    /**
     * Returns at once. The context for interactionUri arrives later through callback.onSuccess, or
     * through onFailure when the call fails or yields no body; a null callback drops the result,
     * since BypassCallback checks for null.
     */
    @Override
    public void loadInteractionContext(@NonNull final String interactionUri, @Nullable final NetworkOperationCallback<InteractionRegionResponse> callback) {
        // Each call gets its own new thread, so the provider lookup and the Retrofit call happen
        // off the caller's thread; nothing joins, reuses or cancels these threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetInteractionContextApi webService = serviceInterfaceProvider.getInteractionContextApi();
                // Passing a Callback makes Retrofit 1 run the request asynchronously, so this
                // thread ends soon after queuing it, and the result is delivered by Retrofit's
                // callback executor.
                webService.getInteractionContext(interactionUri, new BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * formParams is sent as given, with the same callback contract as loadInteractionContext.
     */
    @Override
    public void createInteractionRegion(@NonNull final Map<String, String> formParams,
                                        @Nullable final NetworkOperationCallback<InteractionRegionResponse> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                CreateInteractionRegionApi webService = serviceInterfaceProvider.getCreateInteractionRegionApiInterface();
                // The shared EmptyOutput.INSTANCE goes between the inputs and the callback, in the
                // same position as in editInteractionName.
                webService.createInteractionRegion(formParams, EmptyOutput.INSTANCE,
                        new BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * interactionId, the new name and interactionPath reach the service unchanged, and the updated
     * region comes back through callback.
     */
    @Override
    public void editInteractionName(@NonNull final String interactionId, @NonNull final String newInteractionName,
                                    @NonNull final String interactionPath,
                                    @Nullable final NetworkOperationCallback<InteractionRegionResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EditInteractionRegionNameApi webService = serviceInterfaceProvider.getEditInteractionRegionNameApi();
                webService.editInteractionName(interactionId, newInteractionName, interactionPath, EmptyOutput.INSTANCE,
                        new BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * The created point is delivered as an AddEditTrackingPointResponse, the same type used by
     * update and delete.
     */
    @Override
    public void createTrackingPoint(@NonNull final AddTrackingPointRequest createTrackingPointRequest,
            @Nullable final NetworkOperationCallback<AddEditTrackingPointResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AddTrackingPointApi webService = serviceInterfaceProvider.getAddTrackingPointApi();
                webService.addOnLoadTrackingPoint(createTrackingPointRequest, new BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * Update and delete both go through EditTrackingPointApi and report with the creation response
     * type, so one callback implementation can serve all three tracking-point calls.
     */
    @Override
    public void updateTrackingPoint(@NonNull final String trackingPointId, @NonNull final EditTrackingPointRequest request,
            @Nullable final NetworkOperationCallback<AddEditTrackingPointResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EditTrackingPointApi webService = serviceInterfaceProvider.getEditTrackingPointApi();
                webService.updateTrackingPoint(trackingPointId, request, new BypassCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void deleteTrackingPoint(@NonNull final String trackingPointId,
            @Nullable final NetworkOperationCallback<AddEditTrackingPointResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EditTrackingPointApi webService = serviceInterfaceProvider.getEditTrackingPointApi();
                webService.deleteTrackingPoint(trackingPointId, new BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * Capture points follow the same pattern as tracking points: AddCapturePointApi for creation
     * and EditCapturePointApi for update and delete, all answering with
     * AddEditCapturePointResponse.
     */
    @Override
    public void addCapturePoint(@NonNull final AddEditCapturePointRequest addCapturePointRequest,
            @Nullable final NetworkOperationCallback<AddEditCapturePointResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AddCapturePointApi webService = serviceInterfaceProvider.getAddCapturePointApi();
                webService.addCapturePoint(addCapturePointRequest, new BypassCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void updateCapturePoint(@NonNull final String capturePointId,
            @NonNull final AddEditCapturePointRequest editCapturePointRequest,
            @Nullable final NetworkOperationCallback<AddEditCapturePointResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EditCapturePointApi webService = serviceInterfaceProvider.getEditCapturePointApi();
                webService.updateCapturePoint(capturePointId, editCapturePointRequest, new BypassCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void deleteCapturePoint(@NonNull final String capturePointId,
            @Nullable final NetworkOperationCallback<AddEditCapturePointResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EditCapturePointApi webService = serviceInterfaceProvider.getEditCapturePointApi();
                webService.deleteCapturePoint(capturePointId, new BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * The four load methods below take no inputs besides the callback and differ only in the
     * interface and the response type.
     */
    @Override
    public void loadAvailableReleases(@Nullable final NetworkOperationCallback<GetAllReleasesResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetAllReleasesApi webService = serviceInterfaceProvider.getAllReleasesApi();
                webService.loadAllAvailableReleases(new BypassCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void loadPropositions(@Nullable final NetworkOperationCallback<PropositionResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetPropositionsApi webService = serviceInterfaceProvider.getPropositionsApi();
                webService.getProposition(new BypassCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void loadDataAttributes(@Nullable final NetworkOperationCallback<DataAttributesListResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetDataAttributesListApi webService = serviceInterfaceProvider.getDataAttributesListApi();
                webService.getList(new BypassCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void loadActivityTypes(@Nullable final NetworkOperationCallback<ActivityTypesResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetActivityTypesApi webService = serviceInterfaceProvider.getActivityTypesApi();
                webService.getActivityTypes(new BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * customerMetaData is passed as its own argument next to request rather than inside it.
     */
    @Override
    public void createNewDataAttribute(@NonNull final AddNewDataAttributeRequest request,
                                       @NonNull final String customerMetaData,
                                       @Nullable final NetworkOperationCallback<AddNewDataAttributeResponse> callback) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                AddNewDataAttributeApi webService = serviceInterfaceProvider.getAddNewDataAttributeApi();
                webService.addNewDataAttribute(request, customerMetaData, new BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * Synchronous: blocks the calling thread for the whole round trip, so it should not run on the
     * Android main thread. Never throws. An HTTP error comes back as its response, so the status
     * (401 for wrong credentials) is kept. Any other exception comes back as a response carrying
     * only the error, whose status is -1 and whose isSuccessful is false.
     */
    @Override
    @Nullable
    public GenericNetworkResponse authenticate(@NonNull final String username,
                                                 @NonNull final  String password) {
        GenericNetworkResponse resultResponse;
        // Authentication has no Callback argument, so Retrofit 1 runs it synchronously on this
        // thread and signals failures, including non-2xx replies, by throwing RetrofitError.
        AuthenticationApi webService = serviceInterfaceProvider.getAuthenticationApiInterface();
        try {
            Response response = webService.authentication(username, password);
            // The raw retrofit Response is wrapped, so getStatus, getHeaders and getBodyAsStream
            // read from it while getDataBody stays null.
            resultResponse = new Retrofit1GenericResponse(response);
        } catch (Exception ex) {
            // Network and conversion failures have no response and drop to the error-only branch.
            // In the HTTP case getError returns null, so callers must test isSuccessful rather
            // than getError.
            resultResponse = ex instanceof RetrofitError && ((RetrofitError) ex).getResponse() != null
                    ? new Retrofit1GenericResponse(((RetrofitError) ex).getResponse())
                    : new Retrofit1GenericResponse(new Rv1NetworkOperationError(ex));
            ex.printStackTrace();
        }
        return resultResponse;
    }

    /**
     * Blocks like authenticate. A parsed WorkspaceResponse becomes the data body, so getStatus
     * reports 200 and isSuccessful is true while headers and message are null; a null body gives
     * status -1 and isSuccessful false.
     */
    @Override
    @Nullable
    public GenericNetworkResponse<WorkspaceResponse> getWorkspaceId(@NonNull final String siteKey) {
        GenericNetworkResponse<WorkspaceResponse> resultResponse;
        GetWorkspaceApi webService = serviceInterfaceProvider.getWorkspaceApiInterface();
        try {
            WorkspaceResponse response = webService.getWorkspace(siteKey);
            resultResponse = new Retrofit1GenericResponse<>(response);
        } catch (Exception ex) {
            // Every exception, an HTTP error included, is wrapped only as an error, so unlike
            // authenticate the server's status code is not kept.
            resultResponse = new Retrofit1GenericResponse<>(new Rv1NetworkOperationError(ex));
            ex.printStackTrace();
        }
        return resultResponse;
    }
}
