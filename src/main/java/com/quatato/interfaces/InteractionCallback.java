/*
 * Callback that receives a request identifier paired with its BaseResponse.
 */
package com.quatato.interfaces;

import com.quatato.connectivity.entitys.responses.BaseResponse;

public interface InteractionCallback {
    void onReceive(String requestId, BaseResponse response);
}
