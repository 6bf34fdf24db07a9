/*
 * Retrofit 1 interface for adding a tracking point. It is one asynchronous POST that sends the
 * request object as the body, with fixed JSON, language and XMLHttpRequest headers, and passes the
 * parsed response or failure to the given callback.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.requests.AddTrackingPointRequest;
import com.quatato.connectivity.entitys.responses.AddEditTrackingPointResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface AddTrackingPointApi {

    @Headers({"Content-Type: application/json; charset=utf-8", "Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    @POST("/one/services/api/workspaces/{workspace-id}/trackingpoint/")
    void addOnLoadTrackingPoint(@Body AddTrackingPointRequest request, Callback<AddEditTrackingPointResponse> callback);
}
