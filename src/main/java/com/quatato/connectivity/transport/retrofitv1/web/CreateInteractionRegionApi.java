/*
 * Declares the POST that creates an interaction region for a page configuration, in a blocking
 * form and a callback form.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.QueryMap;
import retrofit.mime.TypedOutput;

public interface CreateInteractionRegionApi {

    /**
     * Each entry of stringMap becomes a query parameter. The body is sent exactly as the caller's
     * TypedOutput writes it, and no parameter here fills workspace-id.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8","X-Requested-With: XMLHttpRequest"})
    @POST("/one/services/api/workspaces/{workspace-id}/pageCfg")
    InteractionRegionResponse createInteractionRegion(@QueryMap Map<String, String> stringMap, @Body TypedOutput body);

    /**
     * Same request as the blocking form, with the parsed InteractionRegionResponse or the error
     * passed to the callback.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8","X-Requested-With: XMLHttpRequest"})
    @POST("/one/services/api/workspaces/{workspace-id}/pageCfg")
    void createInteractionRegion(@QueryMap Map<String, String> stringMap, @Body TypedOutput body, Callback<InteractionRegionResponse> callback);

}
