/*
 * Hands out Retrofit 1 proxies for each web API, all aimed at the same host. Calls that send
 * runtime data (interactions, properties, optimization responses, captured data, push tokens) go
 * through an adapter whose HTTP client is built from the OAuth consumer. Every other call goes
 * through a design-time adapter that has its own client and a request interceptor but never sees
 * the consumer. Each getter builds a fresh adapter, so a proxy is bound to the client the factory
 * returns at that moment. No adapter is cached between calls.
 */
package com.quatato.connectivity.transport.retrofitv1;

import com.quatato.connectivity.transport.retrofitv1.oauth.RetrofitHttpOAuthConsumer;
import com.quatato.connectivity.transport.retrofitv1.web.AddCapturePointApi;
import com.quatato.connectivity.transport.retrofitv1.web.AddNewDataAttributeApi;
import com.quatato.connectivity.transport.retrofitv1.web.AddTrackingPointApi;
import com.quatato.connectivity.transport.retrofitv1.web.AuthenticationApi;
import com.quatato.connectivity.transport.retrofitv1.web.CreateInteractionRegionApi;
import com.quatato.connectivity.transport.retrofitv1.web.EditCapturePointApi;
import com.quatato.connectivity.transport.retrofitv1.web.EditInteractionRegionNameApi;
import com.quatato.connectivity.transport.retrofitv1.web.EditTrackingPointApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetActivityTypesApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetAllReleasesApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetDataAttributesListApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetInteractionContextApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetPropositionsApi;
import com.quatato.connectivity.transport.retrofitv1.web.GetWorkspaceApi;
import com.quatato.connectivity.transport.retrofitv1.web.SendCapturedDataApi;
import com.quatato.connectivity.transport.retrofitv1.web.SendInteractionApi;
import com.quatato.connectivity.transport.retrofitv1.web.SendPropertiesApi;
import com.quatato.connectivity.transport.retrofitv1.web.SendPushTokenApi;
import com.quatato.connectivity.transport.retrofitv1.web.SendResponseForOptimizationPointsApi;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

class ServiceInterfaceProviderImpl implements ServiceInterfaceProvider {

    /**
     * Created once per provider from the consumer key and secret, then passed to every runtime
     * client that is built. The design-time adapters never receive it.
     */
    private RetrofitHttpOAuthConsumer oneRetrofitHttpOAuthConsumer;
    /**
     * Used as the endpoint of both adapter kinds. The interface paths all start with "/one/...",
     * so they are appended to this host.
     */
    private String baseHostUrl;

    // package access constructor
    ServiceInterfaceProviderImpl(String hostUrl,
                                 String consumerKey,
                                 String secret){
        this.oneRetrofitHttpOAuthConsumer = new RetrofitHttpOAuthConsumer(consumerKey, secret);
        this.baseHostUrl = hostUrl;
    }


    /**
     * Builds a new adapter on each call, with no request interceptor. The OAuth consumer is the
     * only credential handed to its client.
     */
    private RestAdapter getRuntimeAdapter() {

        return new RestAdapter.Builder()
                .setEndpoint(this.baseHostUrl)
                .setClient(OkClientFactory.getRuntimeHttpClient(this.oneRetrofitHttpOAuthConsumer))
                .build();
    }

    /**
     * Also builds a new adapter each time. Requests are passed through the design-time
     * interceptor, and the client is made without the OAuth consumer.
     */
    private RestAdapter getDesignTimeAdapter() {

        // get design time interceptor
        RequestInterceptor designTimeInterceptor = RequestInterceptorFactory.getDesignTimeRequestInterceptor();

        return new RestAdapter.Builder()
                .setEndpoint(this.baseHostUrl)
                .setClient(OkClientFactory.getDesignTimeHttpClient())
                .setRequestInterceptor(designTimeInterceptor)
                .build();
    }


    /**
     * Interaction tracking uses the runtime adapter, so these requests go through the OAuth-built
     * client.
     */
    @Override
    public SendInteractionApi getTrackInteractionApiInterface() {
        return getRuntimeAdapter().create(SendInteractionApi.class);
    }

    @Override
    public SendPropertiesApi getPropertiesApiInterface() {
        return getRuntimeAdapter().create(SendPropertiesApi.class);
    }

    @Override
    public SendResponseForOptimizationPointsApi getResponseForOptimizationPointsApiInterface() {
        return getRuntimeAdapter().create(SendResponseForOptimizationPointsApi.class);
    }

    /**
     * Login uses the design-time adapter, so it shares that adapter's client and interceptor with
     * the editing calls below.
     */
    @Override
    public AuthenticationApi getAuthenticationApiInterface() {
        return getDesignTimeAdapter().create(AuthenticationApi.class);
    }

    @Override
    public GetWorkspaceApi getWorkspaceApiInterface() {
        return getDesignTimeAdapter().create(GetWorkspaceApi.class);
    }

    @Override
    public CreateInteractionRegionApi getCreateInteractionRegionApiInterface() {
        return getDesignTimeAdapter().create(CreateInteractionRegionApi.class);
    }

    @Override
    public GetPropositionsApi getPropositionsApi() {
        return getDesignTimeAdapter().create(GetPropositionsApi.class);
    }

    @Override
    public GetDataAttributesListApi getDataAttributesListApi() {
        return getDesignTimeAdapter().create(GetDataAttributesListApi.class);
    }

    @Override
    public GetInteractionContextApi getInteractionContextApi() {
        return getDesignTimeAdapter().create(GetInteractionContextApi.class);
    }

    @Override
    public AddTrackingPointApi getAddTrackingPointApi() {
        return getDesignTimeAdapter().create(AddTrackingPointApi.class);
    }

    @Override
    public GetActivityTypesApi getActivityTypesApi() {
        return getDesignTimeAdapter().create(GetActivityTypesApi.class);
    }

    @Override
    public EditTrackingPointApi getEditTrackingPointApi() {
        return getDesignTimeAdapter().create(EditTrackingPointApi.class);
    }

    /**
     * Captured data is runtime traffic, unlike the capture point add and edit calls, which use the
     * design-time adapter.
     */
    @Override
    public SendCapturedDataApi getSendCapturedDataApi() {
        return getRuntimeAdapter().create(SendCapturedDataApi.class);
    }

    @Override
    public EditInteractionRegionNameApi getEditInteractionRegionNameApi() {
        return getDesignTimeAdapter().create(EditInteractionRegionNameApi.class);
    }

    @Override
    public AddCapturePointApi getAddCapturePointApi() {
        return getDesignTimeAdapter().create(AddCapturePointApi.class);
    }

    @Override
    public EditCapturePointApi getEditCapturePointApi() {
        return getDesignTimeAdapter().create(EditCapturePointApi.class);
    }

    @Override
    public AddNewDataAttributeApi getAddNewDataAttributeApi() {
        return getDesignTimeAdapter().create(AddNewDataAttributeApi.class);
    }

    @Override
    public GetAllReleasesApi getAllReleasesApi() {
        return getDesignTimeAdapter().create(GetAllReleasesApi.class);
    }

    @Override
    public SendPushTokenApi getSendPushTokenApi() {
        // Push tokens also go through the runtime adapter, as the other runtime send calls do.
        return getRuntimeAdapter().create(SendPushTokenApi.class);
    }


}
