/*
 * Reports responses for optimization points by a PUT to the interaction endpoint, with the site
 * key, pv and tid in the query and the optimization request as the body.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import android.support.annotation.Nullable;

import com.quatato.connectivity.entitys.requests.ResponseForOptimizationPointsRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface SendResponseForOptimizationPointsApi {

    /**
     * The parameters run siteKey, pv, tid, the reverse of the tid-first calls, so swapping the
     * arguments sends each value under the other name; null values are left out.
     */
    @PUT("one/oauth1/rt/api/2.0/interaction")
    @Headers("Datamimetype: application/json")
    Call<BaseResponse> sendResponseForOptimizationPointsWithTid(@Query("sk")String siteKey,
                                                                @Query("pv")@Nullable String pv,
                                                                @Query("tid")@Nullable String tid,
                                                                @Body ResponseForOptimizationPointsRequest request);

}
