/*
 * Uploads an ElementDataRequest as JSON by PUT to the interaction endpoint, using the same path
 * and headers as the captured-data sender. The four methods cover with and without tid, each in a
 * Callback form that returns immediately and a blocking form that returns the parsed BaseResponse.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import android.support.annotation.Nullable;

import com.quatato.connectivity.entitys.requests.ElementDataRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface SendElementDataApi {

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    void sendElementData(@Query("sk") String sk,
                         @Nullable @Query("pv") String pv,
                         @Query("tid") String tid,
                         @Body ElementDataRequest body,
                         final Callback<BaseResponse> callback);

    /**
     * Blocking call with sk and tid but no pv; it throws instead of using a Callback when the
     * request fails.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse sendElementData(@Query("sk") String sk,
                                 @Query("tid") String tid,
                                 @Body ElementDataRequest body);

    /**
     * Leaves tid out of the signature; a null pv drops that parameter as well, leaving sk as the
     * only query value.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    void sendElementDataWithoutTid(@Query("sk") String sk,
                         @Nullable @Query("pv") String pv,
                         @Body ElementDataRequest body,
                         final Callback<BaseResponse> callback);

    /**
     * The blocking form without tid takes no pv either, so only sk is sent in the query.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse sendElementDataWithoutTid(@Query("sk") String sk,
                                 @Body ElementDataRequest body);

}
