/*
 * Declares the GET that looks up the interaction region configured for a page URL, either blocking
 * or through a callback.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface GetInteractionContextApi {

    /**
     * The url argument goes in the query string, and the page configuration that comes back is
     * parsed into InteractionRegionResponse.
     */
    @GET("/one/services/api/workspaces/{workspace-id}/pageCfg")
    @Headers({"Content-Type: application/json; charset=utf-8", "X-Requested-With: XMLHttpRequest"})
    InteractionRegionResponse getInteractionContext(@Query("url") String url);

    @GET("/one/services/api/workspaces/{workspace-id}/pageCfg")
    @Headers({"Content-Type: application/json; charset=utf-8", "X-Requested-With: XMLHttpRequest"})
    void getInteractionContext(@Query("url") String url, Callback<InteractionRegionResponse> callback);

}
