/*
 * Declares the Retrofit 1 POST that adds a new data attribute as JSON under a customer metadata
 * node. It comes in a blocking form and a callback form that share one URL and one set of headers.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.requests.AddNewDataAttributeRequest;
import com.quatato.connectivity.entitys.responses.AddNewDataAttributeResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public interface AddNewDataAttributeApi {

    /**
     * Blocks the calling thread and returns the parsed response. The customerMetaData-id segment
     * comes from metaDataID, and no parameter here fills workspace-id.
     */
    @Headers({"Content-Type: application/json; charset=utf-8", "Accept-Language: en-us","X-Requested-With: XMLHttpRequest"})
    @POST("/one/services/api/workspaces/{workspace-id}/dataadapters/attributes/{customerMetaData-id}/rootnode/")
    AddNewDataAttributeResponse addNewDataAttribute(@Body AddNewDataAttributeRequest addNewDataAttributeRequest,
                                                    @Path("customerMetaData-id") String metaDataID);

    /**
     * Returns at once. Retrofit delivers either the parsed response or a RetrofitError to the
     * callback.
     */
    @Headers({"Content-Type: application/json; charset=utf-8", "Accept-Language: en-us","X-Requested-With: XMLHttpRequest"})
    @POST("/one/services/api/workspaces/{workspace-id}/dataadapters/attributes/{customerMetaData-id}/rootnode/")
    void addNewDataAttribute(@Body AddNewDataAttributeRequest addNewDataAttributeRequest,
                             @Path("customerMetaData-id") String metaDataID,
                             Callback<AddNewDataAttributeResponse> callback);




}
