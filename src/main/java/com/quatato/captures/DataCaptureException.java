/*
 * Checked exception for failures while reading data from views. Its four constructors match
 * Exception's and take an optional message and cause.
 */
package com.quatato.captures;

/**
 * Exception occured while parsing views data
 */
public class DataCaptureException extends Exception {
    public DataCaptureException() {
        super();
    }

    public DataCaptureException(String detailMessage) {
        super(detailMessage);
    }

    public DataCaptureException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DataCaptureException(Throwable throwable) {
        super(throwable);
    }
}
