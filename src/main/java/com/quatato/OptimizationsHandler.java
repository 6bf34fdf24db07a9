package com.quatato;

import com.quatato.connectivity.entitys.responses.BaseResponse;

/**
 * Turns the optimizations a runtime response carries into notifications.
 */
public interface OptimizationsHandler {
    void processOptimizations(String interactionPath, BaseResponse response, boolean dependenceOnScreen);
}
