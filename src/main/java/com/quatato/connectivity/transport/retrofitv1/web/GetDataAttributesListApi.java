/*
 * Declares the GET that fetches the workspace's customer metadata attributes, either blocking or
 * through a callback.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.responses.DataAttributesListResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;

public interface GetDataAttributesListApi {

    /**
     * Blocking form with no arguments. The reply is parsed into DataAttributesListResponse, and
     * workspace-id is not filled by any parameter here.
     */
    @GET("/one/services/api/workspaces/{workspace-id}/dataadapters/internal/CustomerMetaDataAdapter")
    @Headers({"Content-Type: application/json; charset=utf-8", "X-Requested-With: XMLHttpRequest"})
    DataAttributesListResponse getList();

    @GET("/one/services/api/workspaces/{workspace-id}/dataadapters/internal/CustomerMetaDataAdapter")
    @Headers({"Content-Type: application/json; charset=utf-8", "X-Requested-With: XMLHttpRequest"})
    void getList(Callback<DataAttributesListResponse> callback);

}
