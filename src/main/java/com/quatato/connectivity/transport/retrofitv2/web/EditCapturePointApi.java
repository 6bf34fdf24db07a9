/*
 * Updates or deletes one capture point, addressed by its id in the last path segment; the update
 * sends the same request type as the add call, and both calls return the add call's response type.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.requests.AddEditCapturePointRequest;
import com.quatato.connectivity.entitys.responses.AddEditCapturePointResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface EditCapturePointApi {

    /**
     * The id fills {capturePointID} URL-encoded, so a slash in it stays inside one segment, and a
     * null id makes Retrofit throw before sending.
     */
    @Headers({"Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    @PUT("one/services/api/workspaces/{workspace-id}/capturePoint/{capturePointID}")
    Call<AddEditCapturePointResponse> updateCapturePoint(@Path("capturePointID")String capturePointId, @Body AddEditCapturePointRequest capturePoint);

    /**
     * Retrofit ignores annotation order; this DELETE sends no body, only the id in the path.
     */
    @DELETE("one/services/api/workspaces/{workspace-id}/capturePoint/{capturePointID}")
    @Headers({"Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    Call<AddEditCapturePointResponse> deleteCapturePoint(@Path("capturePointID") String capturePointID);

}
