package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.requests.AddEditCapturePointRequest;
import com.quatato.connectivity.entitys.responses.AddEditCapturePointResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AddCapturePointApi {

    /**
     * OkHttp only unzips responses itself when it set Accept-Encoding, so setting the header here
     * turns that off for this call.
     */
    @Headers({"Accept-Language: en-us",
            "Accept-Encoding: gzip, deflate",
            "X-Requested-With: XMLHttpRequest"})
    @POST("one/services/api/workspaces/{workspace-id}/capturePoint/")
    Call<AddEditCapturePointResponse> addCapturePoint(@Body AddEditCapturePointRequest capturePointRequest);
}
