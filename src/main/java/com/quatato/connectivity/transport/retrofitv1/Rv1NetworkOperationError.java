/*
 * Translates failures of Retrofit 1 calls into NetworkOperationError. HTTP errors keep their
 * status code and body, and every other failure becomes INTERNAL.
 */
package com.quatato.connectivity.transport.retrofitv1;

import com.quatato.connectivity.NetworkOperationError;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

class Rv1NetworkOperationError extends NetworkOperationError {

    /**
     * Wraps any thrown exception. It keeps the exception in ex and reuses its message.
     */
    Rv1NetworkOperationError(Throwable throwable){
        this.kind = NetworkOperationError.Kind.INTERNAL;
        this.message = throwable.getMessage();
        this.ex = throwable;
    }


    /**
     * Stands for a call that produced no response, so nothing but kind and message is set.
     */
    Rv1NetworkOperationError(){
        this.kind = NetworkOperationError.Kind.INTERNAL;
        this.message = "Null response";
    }

    Rv1NetworkOperationError(RetrofitError error){

        if (error.getKind() == RetrofitError.Kind.HTTP) {
            this.kind = NetworkOperationError.Kind.HTTP;
            this.httpStatusCode = error.getResponse().getStatus();

            Response response = error.getResponse();
            // The body object exists for every HTTP error, so it is non-null even when the
            // response had no body; it then stays without a mime type or text.
            this.body = new NetworkOperationError.Body();
            if (response.getBody() != null) {
                this.body.setMimeType(response.getBody().mimeType());
                // Retrofit reads an error's body into a byte array before it hands the error on.
                this.body.setRawBody(new String(((TypedByteArray) response.getBody()).getBytes()));
            }

        } else {
            // Network, conversion and unexpected failures all land here, with no status code or
            // body.
            this.kind = NetworkOperationError.Kind.INTERNAL;
        }

        this.message = error.getMessage();
    }
}
