package com.quatato;

/**
 * Sends the response given for an optimization.
 */
public interface OptimizationResponseSender {
    /**
     * Records a response associated with an interaction
     * @param response the response to send
     */
    void sendResponse(OptimizationResponse response);
}
