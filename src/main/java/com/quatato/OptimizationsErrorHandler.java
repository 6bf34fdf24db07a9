/*
 * Receives OptimizationError objects reported while handling optimizations.
 */
package com.quatato;

public interface OptimizationsErrorHandler {
    void notifyError(OptimizationError optimizationError);
}
