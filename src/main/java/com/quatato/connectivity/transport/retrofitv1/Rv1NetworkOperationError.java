package com.quatato.connectivity.transport.retrofitv1;

import com.quatato.connectivity.NetworkOperationError;

import retrofit.RetrofitError;
import retrofit.client.Response;

class Rv1NetworkOperationError extends NetworkOperationError {

    Rv1NetworkOperationError(Throwable throwable){
        this.kind = NetworkOperationError.Kind.INTERNAL;
        this.message = throwable.getMessage();
        this.ex = throwable;
    }


    Rv1NetworkOperationError(){
        this.kind = NetworkOperationError.Kind.INTERNAL;
        this.message = "Null response";
    }

    Rv1NetworkOperationError(RetrofitError error){

        if (error.getKind() == RetrofitError.Kind.HTTP) {
            this.kind = NetworkOperationError.Kind.HTTP;
            this.httpStatusCode = error.getResponse().getStatus();

            Response response = error.getResponse();
            this.body = new NetworkOperationError.Body();
            if (response.getBody() != null) {
                this.body.setMimeType(response.getBody().mimeType());
                this.body.setRawBody(response.getBody().toString());
            }

        } else {
            this.kind = NetworkOperationError.Kind.INTERNAL;
        }

        this.message = error.getMessage();
    }
}
