/*
 * Sends optimization-point responses by PUT to the interaction endpoint, in forms with and without
 * tid, each either asynchronous through a Callback or blocking. The Callback forms and the
 * blocking form without tid take a ResponseForOptimizationPointsRequest, which the configured
 * converter serializes. The blocking form with tid instead takes a ready-made TypedOutput.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import android.support.annotation.Nullable;

import com.quatato.connectivity.entitys.requests.ResponseForOptimizationPointsRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.PUT;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

public interface SendResponseForOptimizationPointsApi {

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    void sendResponseForOptimizationPointsWithTid(@Query("sk") String sk,
                                                  @Nullable @Query("pv") String pv,
                                                  @Query("tid") String tid,
                                                  @Body ResponseForOptimizationPointsRequest body,
                                                  final Callback<BaseResponse> callback);

    /**
     * Retrofit writes a TypedOutput body as-is, without the converter, so the caller must build
     * the JSON bytes itself; this form also has no pv parameter.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse sendResponseForOptimizationPointsWithTid(@Query("sk") String sk,
                                                  @Query("tid") String tid,
                                                  @Body TypedOutput body);

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    void sendResponseForOptimizationPointsWithoutTid(@Query("sk") String sk,
                                                  @Nullable @Query("pv") String pv,
                                                  @Body ResponseForOptimizationPointsRequest body,
                                                  final Callback<BaseResponse> callback);

    /**
     * Blocking form without tid or pv, so the query holds only sk, and the body goes through the
     * converter as it does in the Callback forms.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse sendResponseForOptimizationPointsWithoutTid(@Query("sk") String sk,
                                                  @Body ResponseForOptimizationPointsRequest body);

}
