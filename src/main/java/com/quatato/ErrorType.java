/*
 * Integer error codes shared as constants. The values are not contiguous and don't equal HTTP
 * statuses (BAD_REQUEST_400 is 17), so compare by constant name.
 */
package com.quatato;

/**
 * Interface defines custom enumerated error types.
 */
public interface ErrorType {

    int GENERAL = 1;
    int NO_INTERNET_CONNECTION = 2;
    int UNAUTHORIZED_EXPIRED = 3;
    int UNAUTHORIZED = 4;
    int CONNECTIVITY_ERROR = 5;
    int FORBIDDEN_403 = 6;
    int NO_INTERACTIONS_DETECTED = 7;
    int CONFLICT_409 = 8;
    int INTERNAL_SERVER_ERROR_500 = 9;
    int BAD_REQUEST_400 = 17;
    int TIMED_OUT_408 = 18;
    int CONNECTION_TIMEOUT = 19;
    int EMPTY_WORKSPACE_ID = 20;
    int METHOD_NOT_ALLOWED_405 = 21;
    int INTERNAL_MAINTENANCE_503 = 16;
}
