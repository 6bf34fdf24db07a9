/*
 * Retrofit 1 interface for creating a capture point. It is one asynchronous POST that sends the
 * request object as the body, with fixed JSON, language and XMLHttpRequest headers, and delivers
 * the parsed response or failure to the callback.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.requests.AddEditCapturePointRequest;
import com.quatato.connectivity.entitys.responses.AddEditCapturePointResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface AddCapturePointApi {

    @Headers({"Content-Type: application/json; charset=utf-8", "Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    @POST("/one/services/api/workspaces/{workspace-id}/capturePoint/")
    void addCapturePoint(@Body AddEditCapturePointRequest request, Callback<AddEditCapturePointResponse> callback);
}
