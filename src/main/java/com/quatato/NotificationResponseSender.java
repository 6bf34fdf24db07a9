/*
 * Callback contract for reporting a response code for an optimization point.
 */
package com.quatato;

public interface NotificationResponseSender {
    void sendResponseCodeForOptimizationPoint(String responseCode, String optimizationPoint);
}
