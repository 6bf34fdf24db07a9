/*
 * Tracks an interaction by a POST, not a PUT, to the same interaction endpoint used by the send
 * calls, with site key, tid and pv as query parameters.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import android.support.annotation.Nullable;

import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TrackInteractionApi {

    /**
     * The Datamimetype header is added to every call, and a null tid or pv is omitted from the
     * URL.
     */
    @POST("one/oauth1/rt/api/2.0/interaction")
    @Headers("Datamimetype: application/json")
    Call<BaseResponse> trackInteraction(@Query("sk")String siteKey,
                                        @Query("tid")@Nullable String tid,
                                        @Query("pv")@Nullable String pv,
                                        @Body BaseRequest request);
}
