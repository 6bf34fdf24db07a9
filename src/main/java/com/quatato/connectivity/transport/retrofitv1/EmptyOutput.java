package com.quatato.connectivity.transport.retrofitv1;

import java.io.OutputStream;

import retrofit.mime.TypedOutput;

/**
 * An empty request body, for calls that send their data in the query.
 */
class EmptyOutput implements TypedOutput {

    static final EmptyOutput INSTANCE = new EmptyOutput();

    private EmptyOutput() {
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public void writeTo(OutputStream out) {
    }
}
