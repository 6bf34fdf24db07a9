/*
 * Changes the page name and page path of one page-configuration entry by a PUT, with the entry
 * picked by the interaction id in the path.
 */
package com.quatato.connectivity.transport.retrofitv2.web;

import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EditInteractionRegionNameApi {
    /**
     * The name and path travel as query parameters rather than as a body; Retrofit encodes each
     * value and leaves out any that is null.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded",
            "Accept-Language: en-us"})
    @PUT("one/services/api/workspaces/{workspace-id}/pageCfg/{interactionId}")
    Call<InteractionRegionResponse> editInteractionName(@Path("interactionId")String interactionId,
                                                        @Query("pagename")String pageName,
                                                        @Query("pagepath")String pagePath);

}
