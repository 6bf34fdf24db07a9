/*
 * Posts a BaseRequest as JSON to the interaction endpoint; it is the only interface here that uses
 * POST on that path, where the others use PUT. Each of the four methods pairs sk with optional pv
 * and tid, either asynchronously through a Callback or blocking.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import android.support.annotation.Nullable;

import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

public interface SendInteractionApi {

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @POST("/one/oauth1/rt/api/2.0/interaction")
    void trackInteraction(@Query("sk") String sk,
                          @Nullable @Query("pv") String pv,
                          @Nullable @Query("tid") String tid,
                          @Body BaseRequest body,
                          final Callback<BaseResponse> callback);

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @POST("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse trackInteraction(@Query("sk") String sk,
                          @Query("tid") String tid,
                          @Body BaseRequest body);

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @POST("/one/oauth1/rt/api/2.0/interaction")
    void trackInteractionWithoutTid(@Query("sk") String sk,
                                    @Nullable @Query("pv") String pv,
                                    @Body BaseRequest body,
                                    final Callback<BaseResponse> callback);

    /**
     * Takes neither pv nor tid, so the query holds sk alone.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @POST("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse trackInteractionWithoutTid(@Query("sk") String sk,
                                    @Body BaseRequest body);

}
