/*
 * Fetches the page configuration that matches a given URL by sending that URL as a query
 * parameter.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface GetInteractionContextApi {
    /**
     * The url value is query-encoded, so an & or = inside it does not split the parameter.
     */
    @GET("one/services/api/workspaces/{workspace-id}/pageCfg")
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<InteractionRegionResponse> getInteractionContext(@Query("url")String url);
}
