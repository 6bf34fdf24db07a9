package com.quatato.connectivity.transport.retrofitv1;

import com.quatato.connectivity.NetworkOperationError;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import okio.Okio;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;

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
                this.body.setRawBody(readText(response.getBody()));
            }

        } else {
            this.kind = NetworkOperationError.Kind.INTERNAL;
        }

        this.message = error.getMessage();
    }

    private static String readText(TypedInput input) {
        String mimeType = input.mimeType();
        try (InputStream in = input.in()) {
            return Okio.buffer(Okio.source(in)).readString(
                    Charset.forName(mimeType != null ? MimeUtil.parseCharset(mimeType, "UTF-8") : "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }
}
