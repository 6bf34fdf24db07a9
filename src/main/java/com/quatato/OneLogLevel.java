package com.quatato;

/**
 * Controls how much diagnostic information is logged.
 * @see #WEB_SERVICE
 * @see #FRAMEWORK
 * @see #ALL
 */
public enum  OneLogLevel {
    /** Turn off diagnostic logging */
    NONE,
    /** Only log information from the web service. */
    WEB_SERVICE,
    /** Only log information from the framework. */
    FRAMEWORK,
    /** Log all diagnostic information */
    ALL
}
