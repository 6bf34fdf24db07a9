package com.quatato.connectivity.entitys.requests;

/**
 * Body of the PUT that reports the user's answer (response code) to an optimization.
 */
public class ResponseForOptimizationPointsRequest extends BaseRequest {

    private String responseCode;

    public ResponseForOptimizationPointsRequest(String uri, String responseCode) {
        super(uri);
        this.responseCode = responseCode;
    }

    public String getResponseCode() {
        return responseCode;
    }
}
