package com.quatato.connectivity.transport.retrofitv1.web;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

public interface AuthenticationApi {

    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8","X-Requested-With: XMLHttpRequest"})
    @POST("/one/idm_login")
    Response authentication(@Query("username") String username,
                            @Query("password") String password,
                            @Body TypedOutput body);

    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8","X-Requested-With: XMLHttpRequest"})
    @POST("/one/idm_login")
    void authentication(@Query("username") String username,
                        @Query("password") String password,
                        @Body TypedOutput body,
                        Callback<Response> callback);

}
