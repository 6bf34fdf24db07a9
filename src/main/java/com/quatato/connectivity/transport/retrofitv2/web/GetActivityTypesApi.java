/*
 * Fetches the workspace's events as activity types through a single argument-free GET that carries
 * the XMLHttpRequest header.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.responses.ActivityTypesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface GetActivityTypesApi {

    @GET("one/services/api/workspaces/{workspace-id}/events")
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<ActivityTypesResponse> getActivityTypes();
}
