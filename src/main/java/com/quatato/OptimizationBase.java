package com.quatato;

/**
 * Base class for optimization classes.
 */
public abstract class OptimizationBase {

    /**
     * Ends with "rid=" so the response code is appended directly as its value.
     */
    protected static final String REDIRECT_PATH = "/one/rt/redirect/?rid=";
    protected String host;
    protected NotificationResponseSender notificationResponseSender;

    protected void setHost(final String host) {
        this.host = host;
    }

    void setNetworkAdapterLink(NotificationResponseSender notificationResponseSender) {
        this.notificationResponseSender = notificationResponseSender;
    }

    /**
     * Generate a redirect URL on the host that carries the response code and the target URL.
     * @param optimizationResponse response whose code and target URL are used.
     * @return URL to use for redirection.
     */
    protected String getRedirectURL(OptimizationResponse optimizationResponse) {
        StringBuilder builder = new StringBuilder();
        builder.append(host).append(REDIRECT_PATH).append(optimizationResponse.getCode()).append("#").append(optimizationResponse.getTargetUrl());
        return builder.toString();
    }
}
