/*
 * Provides the runtime calls: one blocking image download over a dedicated OkHttp client, and
 * several asynchronous sends that report through NetworkOperationCallback. Each send method starts
 * a new thread and fetches its Retrofit interface from the inherited serviceInterfaceProvider. It
 * then passes the site key, release id, tid and request along with a BypassCallback, which logs
 * the reply, stores the CSRF token and forwards the body or an error. The image download goes
 * around the provider and Retrofit and returns a Retrofit1GenericResponse wrapping the OkHttp
 * response.
 */
package com.quatato.connectivity.transport.retrofitv1;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quatato.connectivity.GenericNetworkResponse;
import com.quatato.connectivity.NetworkOperationCallback;
import com.quatato.connectivity.OneRuntimeServiceApi;
import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.requests.PropertiesRequest;
import com.quatato.connectivity.entitys.requests.ResponseForOptimizationPointsRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.connectivity.transport.retrofitv1.web.SendCapturedDataApi;
import com.quatato.connectivity.transport.retrofitv1.web.SendInteractionApi;
import com.quatato.connectivity.transport.retrofitv1.web.SendPropertiesApi;
import com.quatato.connectivity.transport.retrofitv1.web.SendPushTokenApi;
import com.quatato.connectivity.transport.retrofitv1.web.SendResponseForOptimizationPointsApi;

import java.io.IOException;

public class Retrofit1RuntimeTransport extends Retrofit1Transport implements OneRuntimeServiceApi {

    public Retrofit1RuntimeTransport(@NonNull String host, @NonNull String customerKey, @NonNull String secret) {
        super(host, customerKey, secret);
    }

    /**
     * Blocks the calling thread until the response headers arrive, so it belongs off the Android
     * main thread. OkHttp does not throw on non-2xx replies, so a 404 comes back as a response
     * whose isSuccessful is false; only an IOException becomes an error-only response. The body
     * stays open until the caller reads and closes it through getBodyAsStream.
     */
    @SuppressWarnings("unchecked")
    @Override
    public GenericNetworkResponse getOptimizationImageInputStream(@NonNull final String imageUrl) {
        OkHttpClient okHttpClient = OkClientFactory.getNotificationResourceLoaderHttpClient();
        // Request.Builder.url throws IllegalArgumentException for a malformed URL, and because
        // this runs before the try block that exception reaches the caller.
        Request request = new Request.Builder().url(imageUrl).build();
        GenericNetworkResponse resultResponse;
        try {
            Response response = okHttpClient.newCall(request).execute();
            // The raw type selects the OkHttp constructor, so status, message and headers come
            // from this response and getDataBody is null.
            resultResponse = new Retrofit1GenericResponse(response);
        } catch (IOException e) {
            resultResponse = new Retrofit1GenericResponse(new Rv1NetworkOperationError(e));
            e.printStackTrace();
        }
        return resultResponse;
    }

    /**
     * Uses the same SendPropertiesApi.sendProperties call as sendInteractionProperties; the two
     * differ only in the declared nullability of the request.
     */
    @Override
    public void sendBaseTouchpointProperties(@NonNull final String siteKey, @Nullable final String releaseId,
        @Nullable final String tid, @NonNull final PropertiesRequest propertiesRequest,
        @Nullable final NetworkOperationCallback<BaseResponse> callback) {

        // Returns at once; success or failure reaches callback later, and a null callback drops
        // the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendPropertiesApi webService = serviceInterfaceProvider.getPropertiesApiInterface();
                webService.sendProperties(siteKey, releaseId, tid, propertiesRequest, new Retrofit1Transport.BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * releaseId, tid and request may be null and are handed unchanged to the Retrofit interface,
     * as in the other send methods.
     */
    @Override
    public void sendInteraction(@NonNull final String siteKey, @Nullable final String releaseId, @Nullable final String tid,
            @Nullable final BaseRequest request, @Nullable final NetworkOperationCallback<BaseResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendInteractionApi webService = serviceInterfaceProvider.getTrackInteractionApiInterface();
                webService.trackInteraction(siteKey, releaseId, tid, request, new Retrofit1Transport.BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * Same thread and callback pattern, through SendPushTokenApi.sendPushToken.
     */
    @Override
    public void sendPushToken(@NonNull final String siteKey, @Nullable final String releaseId, @Nullable final String tid,
                              @Nullable final BaseRequest request, @Nullable final NetworkOperationCallback<BaseResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendPushTokenApi webService = serviceInterfaceProvider.getSendPushTokenApi();
                webService.sendPushToken(siteKey, releaseId, tid, request, new Retrofit1Transport.BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * Sends through SendCapturedDataApi.sendCapturedData, with the same argument order as the
     * other sends.
     */
    @Override
    public void sendAnalyticsData(@NonNull final String siteKey, @Nullable final String releaseId, @Nullable final String tid,
                                  @Nullable final BaseRequest request, @Nullable final NetworkOperationCallback<BaseResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendCapturedDataApi webService = serviceInterfaceProvider.getSendCapturedDataApi();
                webService.sendCapturedData(siteKey, releaseId, tid, request, new Retrofit1Transport.BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * The only send here that calls a WithTid variant of its interface method; tid is still
     * forwarded in the same position as in the others.
     */
    @Override
    public void sendResponseForOptimizationPoint(@NonNull final String siteKey,
            @Nullable final String releaseId, @Nullable final String tid,
            @Nullable final ResponseForOptimizationPointsRequest request,
            @Nullable final NetworkOperationCallback<BaseResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendResponseForOptimizationPointsApi sendResponseForOptimizationPointsApi =
                        serviceInterfaceProvider.getResponseForOptimizationPointsApiInterface();
                sendResponseForOptimizationPointsApi.sendResponseForOptimizationPointsWithTid(
                        siteKey, releaseId, tid, request, new BypassCallback<>(callback));
            }
        }).start();
    }

    /**
     * Same endpoint and arguments as sendBaseTouchpointProperties.
     */
    @Override
    public void sendInteractionProperties(@NonNull final String siteKey, @Nullable final String releaseId,
            @Nullable final String tid, @Nullable final PropertiesRequest request,
            @Nullable final NetworkOperationCallback<BaseResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendPropertiesApi webService = serviceInterfaceProvider.getPropertiesApiInterface();
                webService.sendProperties(siteKey, releaseId, tid, request, new Retrofit1Transport.BypassCallback<>(callback));
            }
        }).start();
    }
}
