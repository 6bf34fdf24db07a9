/*
 * Fetches the workspace's proposition roots with one argument-free GET, parsed into the
 * proposition response.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.responses.PropositionResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface GetPropositionsApi {

    @GET("one/services/api/workspaces/{workspace-id}/propositions/roots")
    @Headers("X-Requested-With: XMLHttpRequest")
    Call<PropositionResponse> getProposition();
}
