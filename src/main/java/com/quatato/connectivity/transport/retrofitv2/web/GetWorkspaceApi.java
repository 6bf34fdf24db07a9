package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.responses.WorkspaceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface GetWorkspaceApi {

    /**
     * The site key goes in the sk query, and a null key sends no sk.
     */
    @GET("one/services/api/workspaces")
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<WorkspaceResponse> getWorkspace(@Query("sk")String siteKey);
}
