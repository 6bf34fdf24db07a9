/*
 * Retrofit 1 client that signs each request just before it is sent. execute passes the request
 * through the OAuth consumer, takes the signed copy back with unwrap and hands only that copy to
 * OkClient.
 */
package com.quatato.connectivity.transport.retrofitv1.oauth;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;

import oauth.signpost.exception.OAuthException;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

/**
 * OkClient that adds the OAuth Authorization header to every request before sending it.
 */
public class SigningOkClient extends OkClient {

    private final RetrofitHttpOAuthConsumer consumer;

    public SigningOkClient(OkHttpClient client, RetrofitHttpOAuthConsumer consumer) {
        super(client);
        this.consumer = consumer;
    }

    @Override
    public Response execute(Request request) throws IOException {
        Request signedRequest;
        try {
            // The cast holds because the consumer's adapter returns a new Request from unwrap.
            signedRequest = (Request) consumer.sign(request).unwrap();
        } catch (OAuthException e) {
            // execute may only throw IOException, so the signing failure is wrapped with its cause
            // kept.
            throw new IOException("Request signing failed", e);
        }
        return super.execute(signedRequest);
    }
}
