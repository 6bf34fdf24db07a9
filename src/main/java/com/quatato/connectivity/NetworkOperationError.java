/*
 * Has no setters of its own, so subclasses or same-package code fill the protected fields, and
 * readers use the getters. The kind tells whether status and body are meaningful.
 */
package com.quatato.connectivity;

/**
 * A failed network operation: an HTTP error (status and body kept) or an internal one.
 */
public abstract class NetworkOperationError {

    public enum Kind {
        INTERNAL,
        HTTP
    }

    /**
     * Holds the raw text and MIME type of an error response body. It may be absent.
     */
    public static class Body {
        private String mimeType;
        private String rawBody;

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getRawBody() {
            return rawBody;
        }

        public void setRawBody(String rawBody) {
            this.rawBody = rawBody;
        }
    }

    protected Kind kind;
    protected String message;
    protected Throwable ex;
    protected int httpStatusCode;
    protected Body body;

    public Kind getKind() {
        return kind;
    }

    /**
     * 0 when the error did not come from an HTTP response.
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getMessage() {
        return message;
    }

    public Body getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Appends the body only when one exists, e.g. NetworkOperationError{kind=HTTP, status=404,
        // message=Not Found, body=...}.
        return "NetworkOperationError{kind=" + kind + ", status=" + httpStatusCode + ", message=" + message
                + (body != null ? ", body=" + body.getRawBody() : "") + "}";
    }
}
