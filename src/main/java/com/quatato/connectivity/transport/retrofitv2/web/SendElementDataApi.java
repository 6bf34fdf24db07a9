/*
 * Sends element data by a PUT to the same interaction endpoint as the other send calls, differing
 * only in its element request body.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import android.support.annotation.Nullable;

import com.quatato.connectivity.entitys.requests.ElementDataRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface SendElementDataApi {
   /**
    * Parameters run siteKey, tid, pv; a null tid or pv is dropped from the query string.
    */
   @PUT("one/oauth1/rt/api/2.0/interaction")
   @Headers("Datamimetype: application/json")
   Call<BaseResponse> sendElementData(@Query("sk")String siteKey,
                                      @Query("tid")@Nullable String tid,
                                      @Query("pv")@Nullable String pv,
                                      @Body ElementDataRequest elementDataRequest);
}
