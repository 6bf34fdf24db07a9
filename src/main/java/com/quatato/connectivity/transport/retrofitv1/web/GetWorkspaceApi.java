/*
 * Fetches WorkspaceResponse data from the same endpoint as GetInteractionRegionDetailsAPI but
 * sends only the Content-Type and X-Requested-With headers; the Callback form returns immediately,
 * while the other blocks until the response is parsed.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.responses.WorkspaceResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface GetWorkspaceApi {

    @Headers({
            "Content-Type: application/json; charset=utf-8",
            "X-Requested-With: XMLHttpRequest"
    })
    @GET("/one/services/api/workspaces")
    void getWorkspace(@Query("sk") String sk, final Callback<WorkspaceResponse> callback);


    @Headers({
            "Content-Type: application/json; charset=utf-8",
            "X-Requested-With: XMLHttpRequest"
    })
    @GET("/one/services/api/workspaces")
    WorkspaceResponse getWorkspace(@Query("sk") String sk);

}
