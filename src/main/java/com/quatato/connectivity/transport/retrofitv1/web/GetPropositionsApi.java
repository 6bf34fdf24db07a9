/*
 * Requests the root propositions under a workspace path, in a Callback form and a blocking form
 * with identical headers; neither method takes any parameter besides the callback, so the URL and
 * headers never vary per call.
 */
package com.quatato.connectivity.transport.retrofitv1.web;

import com.quatato.connectivity.entitys.responses.PropositionResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;

public interface GetPropositionsApi {

    @Headers({
            "Content-Type: application/json; charset=utf-8",
            "X-Requested-With: XMLHttpRequest"
    })
    @GET("/one/services/api/workspaces/{workspace-id}/propositions/roots")
    void getProposition(final Callback<PropositionResponse> callback);

    @Headers({
            "Content-Type: application/json; charset=utf-8",
            "X-Requested-With: XMLHttpRequest"
    })
    @GET("/one/services/api/workspaces/{workspace-id}/propositions/roots")
    PropositionResponse getProposition();
}
