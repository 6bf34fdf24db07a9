/*
 * Declares the runtime calls a client makes to the server. One call returns image data directly;
 * each of the others sends a request body and hands back a BaseResponse through a
 * NetworkOperationCallback. Every send method takes the site key, release id and tid first, in
 * that order, followed by the body and the callback.
 */
package com.quatato.connectivity;

import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.requests.PropertiesRequest;
import com.quatato.connectivity.entitys.requests.ResponseForOptimizationPointsRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;

/**
 * Runtime endpoints; siteKey goes as sk, releaseId as pv and tid as tid (null ones are left out).
 */
public interface OneRuntimeServiceApi {

    /**
     * Unlike the send methods, it takes no callback and returns its result straight to the caller.
     */
    GenericNetworkResponse getOptimizationImageInputStream(String imageUrl);

    /**
     * Takes a PropertiesRequest, the same body type as sendInteractionProperties.
     */
    void sendBaseTouchpointProperties(String siteKey, String releaseId, String tid,
                                      PropertiesRequest propertiesRequest, NetworkOperationCallback<BaseResponse> callback);

    void sendInteraction(String siteKey, String releaseId, String tid, BaseRequest request,
                         NetworkOperationCallback<BaseResponse> callback);

    /**
     * The token travels inside the BaseRequest body rather than as its own parameter.
     */
    void sendPushToken(String siteKey, String releaseId, String tid, BaseRequest request,
                       NetworkOperationCallback<BaseResponse> callback);

    void sendAnalyticsData(String siteKey, String releaseId, String tid, BaseRequest request,
                           NetworkOperationCallback<BaseResponse> callback);

    /**
     * The body carries the chosen response code next to the uri it inherits from BaseRequest.
     */
    void sendResponseForOptimizationPoint(String siteKey, String releaseId, String tid,
                                          ResponseForOptimizationPointsRequest request,
                                          NetworkOperationCallback<BaseResponse> callback);

    void sendInteractionProperties(String siteKey, String releaseId, String tid, PropertiesRequest request,
                                   NetworkOperationCallback<BaseResponse> callback);
}
