/*
 * Creates a tracking point through one Retrofit POST; the request object becomes the body and the
 * reply uses the response type shared with the tracking-point edit calls.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.requests.AddTrackingPointRequest;
import com.quatato.connectivity.entitys.responses.AddEditTrackingPointResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AddTrackingPointApi {

    /**
     * Each returned Call can run only once, so clone it to send the same request again.
     */
    @Headers({"Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    @POST("one/services/api/workspaces/{workspace-id}/trackingpoint/")
    Call<AddEditTrackingPointResponse> addOnLoadTrackingPoint(@Body AddTrackingPointRequest trackingPoint);
}
