/*
 * Wraps an asset response from OptimizationActions and exposes its fields through the
 * OptimizationResponse interface, paired with an optional sender. Each getter reads straight from
 * the wrapped response, and send() hands this wrapper to the sender so it can be recorded.
 */
package com.quatato;

import com.quatato.connectivity.entitys.OptimizationActions;

public class OptimizationResponseImpl implements OptimizationResponse {
    final OptimizationActions.Action.Asset.Response responseObject;
    final OptimizationResponseSender sender;
    OptimizationResponseImpl(OptimizationActions.Action.Asset.Response responseObject, OptimizationResponseSender sender) {
        this.responseObject = responseObject;
        this.sender = sender;
    }

    @Override
    public void send() {
        // With a null sender, send() does nothing, so a response built without one is never
        // recorded.
        if (sender != null) sender.sendResponse(this);
    }

    @Override
    public String getCode() {
        return responseObject.getCode();
    }

    @Override
    public String getImageUrl() {
        return responseObject.getImageUrl();
    }

    @Override
    public String getLabel() {
        return responseObject.getLabel();
    }

    @Override
    public String getSentimentText() {
        return responseObject.getSentiment();
    }

    @Override
    public SENTIMENT getSentiment() {
        // The raw sentiment string is mapped to the SENTIMENT enum, while getSentimentText returns
        // the same string unmapped.
        return OptimizationResponse.SENTIMENT.getFromString(responseObject.getSentiment());
    }

    @Override
    public String getTarget() {
        return responseObject.getTarget();
    }

    @Override
    public String getTargetUrl() {
        return responseObject.getTargetUrl();
    }

    @Override
    public String toString() {
        return "OptimizationResponseImpl{" +
                "responseObject=" + responseObject +
                ", sender=" + sender +
                '}';
    }
}
