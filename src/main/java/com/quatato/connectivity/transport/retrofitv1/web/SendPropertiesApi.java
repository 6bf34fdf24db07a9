/*
 * Sends a PropertiesRequest as JSON by PUT to the interaction endpoint. Two methods include tid
 * and two leave it out; within each pair, the Callback form runs asynchronously and the other
 * blocks and returns the parsed BaseResponse.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import android.support.annotation.Nullable;

import com.quatato.connectivity.entitys.requests.PropertiesRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface SendPropertiesApi {

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    void sendProperties(@Query("sk") String sk,
                        @Nullable @Query("pv") String pv,
                        @Query("tid") String tid,
                        @Body PropertiesRequest body,
                        final Callback<BaseResponse> callback);

    /**
     * Unlike the blocking forms in the other sender interfaces, this one keeps pv alongside tid,
     * so a blocking caller can still send pv; a null pv is simply omitted from the query.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse sendProperties(@Query("sk") String sk,
                        @Nullable @Query("pv") String pv,
                        @Query("tid") String tid,
                        @Body PropertiesRequest body);

    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    void sendPropertiesWithoutTid(@Query("sk") String sk,
                        @Nullable @Query("pv") String pv,
                        @Body PropertiesRequest body,
                        final Callback<BaseResponse> callback);

    /**
     * The blocking form without tid has no pv parameter either, so only sk reaches the query
     * string.
     */
    @Headers({
            "Datamimetype: application/json",
            "Content-Type: application/json; charset=utf-8"
    })
    @PUT("/one/oauth1/rt/api/2.0/interaction")
    BaseResponse sendPropertiesWithoutTid(@Query("sk") String sk,
                        @Body PropertiesRequest body);

}
