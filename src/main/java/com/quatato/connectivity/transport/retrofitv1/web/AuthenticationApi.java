/*
 * Declares the form-encoded login POST, in a blocking form and a callback form.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface AuthenticationApi {

    /**
     * Returns the raw Response rather than a parsed entity, so the caller has to read the status,
     * headers and body itself. The username and password are sent as form fields.
     */
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8","X-Requested-With: XMLHttpRequest"})
    @POST("/one/idm_login")
    Response authentication(@Field("username") String username,
                            @Field("password") String password);

    /**
     * Same request as above, but the raw Response is delivered to the callback and the caller does
     * not block.
     */
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8","X-Requested-With: XMLHttpRequest"})
    @POST("/one/idm_login")
    void authentication(@Field("username") String username,
                        @Field("password") String password,
                        Callback<Response> callback);

}
