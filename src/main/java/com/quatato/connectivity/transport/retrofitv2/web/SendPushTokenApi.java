/*
 * Sends a push token by a PUT to the interaction endpoint, with a base request body and site key,
 * tid and pv queries.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import android.support.annotation.Nullable;

import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface SendPushTokenApi {

    /**
     * tid and pv may be null, and Retrofit leaves out whichever one is.
     */
    @PUT("one/oauth1/rt/api/2.0/interaction")
    @Headers("Datamimetype: application/json")
    Call<BaseResponse> sendPushToken(@Query("sk")String siteKey,
                                      @Query("tid")@Nullable String tid,
                                      @Query("pv")@Nullable String pv,
                                      @Body BaseRequest request);

}
