package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.requests.AddNewDataAttributeRequest;
import com.quatato.connectivity.entitys.responses.AddNewDataAttributeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AddNewDataAttributeApi {

    /**
     * The metadata id fills {customerMetaData-id} and is URL-encoded by Retrofit, so a slash
     * stays inside one segment. A null id is rejected.
     */
    @Headers({"Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    @POST("one/services/api/workspaces/{workspace-id}/dataadapters/attributes/{customerMetaData-id}/rootnode/")
    Call<AddNewDataAttributeResponse> addNewDataAttribute(@Body AddNewDataAttributeRequest request, @Path("customerMetaData-id") String customerMetaDataId);
}
