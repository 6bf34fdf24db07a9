/*
 * Sends properties by a PUT to the interaction endpoint, with the properties request as the body
 * and the site key, pv and tid as query parameters.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import android.support.annotation.Nullable;

import com.quatato.connectivity.entitys.requests.PropertiesRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface SendPropertiesApi {

    /**
     * Unlike the captured-data call, pv comes before tid here, so positional callers must pass
     * them in this order; null values are omitted.
     */
    @PUT("one/oauth1/rt/api/2.0/interaction")
    @Headers("Datamimetype: application/json")
    Call<BaseResponse> sendProperties(@Query("sk")String siteKey,
                                      @Query("pv")@Nullable String pv,
                                      @Query("tid")@Nullable String tid,
                                      @Body PropertiesRequest propertiesRequest);

}
