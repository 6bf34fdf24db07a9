/*
 * Base of the design-time responses. Subclasses add their own typed data field, while this class
 * keeps the shared success flag, status code and message.
 */
package com.quatato.connectivity.entitys.responses;

/**
 * Envelope of the design-time API: {"success","status","message","data"}.
 */
public class GenericResponse {

    private boolean success;
    /**
     * Primitive int, so it reads as 0 when the JSON has no status.
     */
    private int status;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "GenericResponse{success=" + success + ", status=" + status + ", message=" + message + "}";
    }
}
