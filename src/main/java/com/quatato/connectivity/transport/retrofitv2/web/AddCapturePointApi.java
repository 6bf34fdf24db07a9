/*
 * Creates a capture point through one Retrofit POST whose body is the serialized request and whose
 * reply uses the response type shared with the edit calls.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.requests.AddEditCapturePointRequest;
import com.quatato.connectivity.entitys.responses.AddEditCapturePointResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AddCapturePointApi {

    /**
     * Retrofit throws before sending anything if the body argument is null.
     */
    @Headers({"Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    @POST("one/services/api/workspaces/{workspace-id}/capturePoint/")
    Call<AddEditCapturePointResponse> addCapturePoint(@Body AddEditCapturePointRequest capturePointRequest);
}
