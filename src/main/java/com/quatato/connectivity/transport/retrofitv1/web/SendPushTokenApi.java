/*
 * Sends a BaseRequest as JSON by PUT to the interaction endpoint, split the same four ways as the
 * other senders: with or without tid, and asynchronous through a Callback or blocking on the
 * caller's thread.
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

public interface SendPushTokenApi {

    /**
     * Both pv and tid may be null here; Retrofit leaves null query values out, so a null tid gives
     * the same request as sendPushTokenWithoutTid with the same pv.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    void sendPushToken(@Query("sk") String sk,
                          @Nullable @Query("pv") String pv,
                          @Nullable @Query("tid") String tid,
                          @Body BaseRequest body,
                          final Callback<BaseResponse> callback);

    /**
     * Blocking form with sk and tid only; when the request fails it throws rather than reporting
     * through a Callback.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse sendPushToken(@Query("sk") String sk,
                          @Query("tid") String tid,
                          @Body BaseRequest body);

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    void sendPushTokenWithoutTid(@Query("sk") String sk,
                                    @Nullable @Query("pv") String pv,
                                    @Body BaseRequest body,
                                    final Callback<BaseResponse> callback);

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse sendPushTokenWithoutTid(@Query("sk") String sk,
                                    @Body BaseRequest body);

}
