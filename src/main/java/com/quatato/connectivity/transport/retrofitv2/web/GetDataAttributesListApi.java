/*
 * Fetches the workspace's internal CustomerMetaDataAdapter with one argument-free GET and parses
 * the reply into the data-attributes list response.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.responses.DataAttributesListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface GetDataAttributesListApi {

    @GET("one/services/api/workspaces/{workspace-id}/dataadapters/internal/CustomerMetaDataAdapter")
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<DataAttributesListResponse> getList();

}
