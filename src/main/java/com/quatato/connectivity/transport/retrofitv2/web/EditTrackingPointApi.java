/*
 * Updates or deletes one tracking point by id; the update sends the edit request as its body while
 * the delete sends none, and both return the add/edit response type.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.requests.EditTrackingPointRequest;
import com.quatato.connectivity.entitys.responses.AddEditTrackingPointResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface EditTrackingPointApi {

    /**
     * The id is URL-encoded into the final segment and must not be null, or Retrofit throws before
     * sending.
     */
    @Headers({"Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    @PUT("one/services/api/workspaces/{workspace-id}/trackingpoint/{trackingPointID}")
    Call<AddEditTrackingPointResponse> updateTrackingPoint(@Path("trackingPointID")String trackingPointId, @Body EditTrackingPointRequest trackingPoint);

    @DELETE("one/services/api/workspaces/{workspace-id}/trackingpoint/{trackingPointID}")
    @Headers({"Accept-Language: en-us",
            "X-Requested-With: XMLHttpRequest"})
    Call<AddEditTrackingPointResponse> deleteTrackingPoint(@Path("trackingPointID") String trackingPointID);

}
