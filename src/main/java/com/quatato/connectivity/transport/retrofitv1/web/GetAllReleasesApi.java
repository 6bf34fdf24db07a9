/*
 * Declares the GET that loads every release of a workspace, either blocking or through a callback.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.responses.GetAllReleasesResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;

public interface GetAllReleasesApi {

    /**
     * The include-launchpad=true query is fixed in the path, so every call sends it. The caller
     * passes no argument, and the reply is parsed into GetAllReleasesResponse.
     */
    @GET("/one/services/api/workspaces/{workspace-id}/release?include-launchpad=true")
    @Headers({"Content-Type: application/json; charset=utf-8","X-Requested-With: XMLHttpRequest"})
    GetAllReleasesResponse loadAllAvailableReleases();

    @GET("/one/services/api/workspaces/{workspace-id}/release?include-launchpad=true")
    @Headers({"Content-Type: application/json; charset=utf-8","X-Requested-With: XMLHttpRequest"})
    void loadAllAvailableReleases(Callback<GetAllReleasesResponse> callback);
}
