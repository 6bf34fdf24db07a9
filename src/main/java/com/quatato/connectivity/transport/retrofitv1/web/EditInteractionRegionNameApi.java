/*
 * Declares the PUT that renames an interaction region's page configuration. It comes in a blocking
 * form and a callback form.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

public interface EditInteractionRegionNameApi {

    /**
     * interactionId picks the page configuration in the path, and the new pagename and pagepath
     * travel in the query string while the body is passed as a raw TypedOutput. Unlike most calls
     * here, it sends no X-Requested-With header.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8", "Accept-Language: en-us"})
    @PUT("/one/services/api/workspaces/{workspace-id}/pageCfg/{interactionId}")
    InteractionRegionResponse editInteractionName(
            @Path("interactionId")String interactionId,
            @Query("pagename") String pagename,
            @Query("pagepath") String pagepath,
            @Body TypedOutput body);

    /**
     * Callback form of the same PUT, with identical path, query and body arguments.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8", "Accept-Language: en-us"})
    @PUT("/one/services/api/workspaces/{workspace-id}/pageCfg/{interactionId}")
    void editInteractionName(
            @Path("interactionId")String interactionId,
            @Query("pagename") String pagename,
            @Query("pagepath") String pagepath,
            @Body TypedOutput body,
            Callback<InteractionRegionResponse> callback);

}
