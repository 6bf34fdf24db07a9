package com.quatato.utils;

/**
 * Error handed to a GetCallback: code 1 means no network, 2 an empty response, otherwise the
 * HTTP status (-1 when unknown).
 */
public class QuatatoException extends Exception {
    private final int code;

    public QuatatoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
