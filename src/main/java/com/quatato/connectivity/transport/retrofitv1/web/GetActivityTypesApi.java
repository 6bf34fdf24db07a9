/*
 * Declares the GET that lists a workspace's event types, either blocking or through a callback.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.responses.ActivityTypesResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;

public interface GetActivityTypesApi {

    /**
     * Takes no arguments, so nothing in the call fills workspace-id. The JSON reply is parsed into
     * ActivityTypesResponse.
     */
    @GET("/one/services/api/workspaces/{workspace-id}/events")
    @Headers({"Content-Type: application/json; charset=utf-8", "X-Requested-With: XMLHttpRequest"})
    ActivityTypesResponse getActivityTypes();

    @GET("/one/services/api/workspaces/{workspace-id}/events")
    @Headers({"Content-Type: application/json; charset=utf-8", "X-Requested-With: XMLHttpRequest"})
    void getActivityTypes(Callback<ActivityTypesResponse> callback);

}
