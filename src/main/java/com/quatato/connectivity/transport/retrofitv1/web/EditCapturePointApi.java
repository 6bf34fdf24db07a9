/*
 * Declares the calls that change an existing capture point, addressed by its id in the path.
 * Deletion comes only in callback form. An update can block or use a callback, and it sends an
 * AddEditCapturePointRequest as JSON.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.requests.AddEditCapturePointRequest;
import com.quatato.connectivity.entitys.responses.AddEditCapturePointResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Headers;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface EditCapturePointApi {

    /**
     * Delete has no blocking variant. Its reply is parsed as AddEditCapturePointResponse, the same
     * type the updates return.
     */
    @DELETE("/one/services/api/workspaces/{workspace-id}/capturePoint/{capturePointID}")
    @Headers({"Content-Type: application/json; charset=utf-8", "Accept-Language: en-us","X-Requested-With: XMLHttpRequest"})
    void deleteCapturePoint(@Path("capturePointID") String capturePointID, Callback<AddEditCapturePointResponse> callback);

    /**
     * Blocks until the PUT completes. capturePointID fills the last path segment and the request
     * object is serialized as the body.
     */
    @Headers({"Content-Type: application/json; charset=utf-8", "Accept-Language: en-us","X-Requested-With: XMLHttpRequest"})
    @PUT("/one/services/api/workspaces/{workspace-id}/capturePoint/{capturePointID}")
    AddEditCapturePointResponse updateCapturePoint(@Path("capturePointID") String capturePointID,
                                                   @Body AddEditCapturePointRequest addEditCapturePointRequest);

    /**
     * Non-blocking PUT to the same URL. The result or a RetrofitError goes to the callback.
     */
    @Headers({"Content-Type: application/json; charset=utf-8", "Accept-Language: en-us","X-Requested-With: XMLHttpRequest"})
    @PUT("/one/services/api/workspaces/{workspace-id}/capturePoint/{capturePointID}")
    void updateCapturePoint(@Path("capturePointID") String capturePointID,
                            @Body AddEditCapturePointRequest addEditCapturePointRequest, Callback<AddEditCapturePointResponse> callback);



}
