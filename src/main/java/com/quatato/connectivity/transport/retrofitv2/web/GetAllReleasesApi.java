/*
 * Loads releases with one argument-free GET.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.responses.GetAllReleasesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface GetAllReleasesApi {

    /**
     * include-launchpad=true is fixed in the relative URL, so every call sends it and no parameter
     * can change it.
     */
    @GET("one/services/api/workspaces/{workspace-id}/release?include-launchpad=true")
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<GetAllReleasesResponse> loadAllAvailableReleases();
}
