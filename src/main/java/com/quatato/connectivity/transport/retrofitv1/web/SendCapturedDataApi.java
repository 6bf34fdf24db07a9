/*
 * Sends a BaseRequest as JSON by PUT to the interaction endpoint, in four variants that differ in
 * whether tid is in the query and whether the call is asynchronous. The Callback forms return at
 * once and report the BaseResponse or the error later; the returning forms block and throw on
 * failure.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import android.support.annotation.Nullable;

import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface SendCapturedDataApi {

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    void sendCapturedData(@Query("sk") String sk,
                          @Nullable @Query("pv") String pv,
                          @Query("tid") String tid,
                          @Body BaseRequest body,
                          final Callback<BaseResponse> callback);

    /**
     * Unlike the Callback form, this one has no pv parameter, so its requests never carry pv.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse sendCapturedData(@Query("sk") String sk,
                          @Query("tid") String tid,
                          @Body BaseRequest body);

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    void sendCapturedDataWithoutTid(@Query("sk") String sk,
                          @Nullable @Query("pv") String pv,
                          @Body BaseRequest body,
                          final Callback<BaseResponse> callback);

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse sendCapturedDataWithoutTid(@Query("sk") String sk,
                          @Query("pv") String pv,
                          @Body BaseRequest body);

}
