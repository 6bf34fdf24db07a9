/*
 * Declares the calls that change an existing tracking point, addressed by trackingPointID in the
 * path. A delete is only available with a callback. An update can block or use a callback, and it
 * sends an EditTrackingPointRequest as JSON.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.requests.EditTrackingPointRequest;
import com.quatato.connectivity.entitys.responses.AddEditTrackingPointResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Headers;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface EditTrackingPointApi {

    /**
     * Delete has no blocking form. Its reply is parsed as AddEditTrackingPointResponse, the same
     * type the updates return.
     */
    @DELETE("/one/services/api/workspaces/{workspace-id}/trackingpoint/{trackingPointID}")
    @Headers({"Content-Type: application/json; charset=utf-8","Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    void deleteTrackingPoint(@Path("trackingPointID") String trackingPointID,
                             Callback<AddEditTrackingPointResponse> callback);

    /**
     * Blocks the caller until the PUT returns. The request object is serialized into the body and
     * the reply is parsed into AddEditTrackingPointResponse.
     */
    @PUT("/one/services/api/workspaces/{workspace-id}/trackingpoint/{trackingPointID}")
    @Headers({"Content-Type: application/json; charset=utf-8","Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    AddEditTrackingPointResponse updateTrackingPoint(@Path("trackingPointID") String  trackingPointID,
                                                     @Body EditTrackingPointRequest editTrackingPointRequest);

    /**
     * Same PUT without blocking. The parsed reply or a RetrofitError reaches the callback, and no
     * parameter fills workspace-id in either form.
     */
    @PUT("/one/services/api/workspaces/{workspace-id}/trackingpoint/{trackingPointID}")
    @Headers({"Content-Type: application/json; charset=utf-8","Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    void updateTrackingPoint(@Path("trackingPointID") String  trackingPointID,
                             @Body EditTrackingPointRequest editTrackingPointRequest,
                             Callback<AddEditTrackingPointResponse> callback);
}
