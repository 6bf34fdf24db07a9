/*
 * Fetches workspace data from the workspaces endpoint, keyed by the sk query value, with the same
 * four fixed headers on each request; callers choose the Callback form, which returns at once, or
 * the blocking form.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.responses.WorkspaceResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface GetInteractionRegionDetailsAPI {

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8",
            "X-Requested-With: XMLHttpRequest",
            "Accept-Language: en-us"
    })
    @GET("/one/services/api/workspaces")
    void getInteractionRegionDetailsAPI(@Query("sk") final String sk, final Callback<WorkspaceResponse> callback);

    /**
     * Blocks the calling thread until the WorkspaceResponse is parsed and throws a RetrofitError
     * on failure, so keep it off the Android main thread.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8",
            "X-Requested-With: XMLHttpRequest",
            "Accept-Language: en-us"
    })
    @GET("/one/services/api/workspaces")
    WorkspaceResponse getInteractionRegionDetailsAPI(@Query("sk") final String sk);
}
