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

    private RetrofitHttpOAuthConsumer oneRetrofitHttpOAuthConsumer;
    private String baseHostUrl;

    // package access constructor
    ServiceInterfaceProviderImpl(String hostUrl,
                                 String consumerKey,
                                 String secret){
        this.oneRetrofitHttpOAuthConsumer = new RetrofitHttpOAuthConsumer(consumerKey, secret);
        this.baseHostUrl = hostUrl;
    }


    private RestAdapter getRuntimeAdapter() {

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(this.baseHostUrl)
                .setClient(OkClientFactory.getRuntimeHttpClient(this.oneRetrofitHttpOAuthConsumer))
                .build();

        return restAdapter;
    }

    private RestAdapter getDesignTimeAdapter() {

        // get design time interceptor
        RequestInterceptor designTimeInterceptor = RequestInterceptorFactory.getDesignTimeRequestInterceptor();

        RestAdapter restAdapter =
                new RestAdapter.Builder()
                        .setEndpoint(this.baseHostUrl)
                        .setClient(OkClientFactory.getDesignTimeHttpClient())
                        .setRequestInterceptor(designTimeInterceptor)
                        .build();

        return restAdapter;
    }


    @Override
    public SendInteractionApi getTrackInteractionApiInterface() {
        RestAdapter  restAdapter = getRuntimeAdapter();
        SendInteractionApi retrofitTrackInteractionApi = restAdapter.create(SendInteractionApi.class);
        return retrofitTrackInteractionApi;
    }

    @Override
    public SendPropertiesApi getPropertiesApiInterface() {
        RestAdapter  restAdapter = getRuntimeAdapter();
        SendPropertiesApi retrofitPropertiesApi = restAdapter.create(SendPropertiesApi.class);
        return retrofitPropertiesApi;
    }

    @Override
    public SendResponseForOptimizationPointsApi getResponseForOptimizationPointsApiInterface() {
        RestAdapter  restAdapter = getRuntimeAdapter();
        SendResponseForOptimizationPointsApi restSendResponseForOptimizationPointsApi = restAdapter.create(SendResponseForOptimizationPointsApi.class);
        return restSendResponseForOptimizationPointsApi;
    }

    @Override
    public AuthenticationApi getAuthenticationApiInterface() {
        RestAdapter  restAdapter = getDesignTimeAdapter();
        AuthenticationApi retrofitAuthenticationApi = restAdapter.create(AuthenticationApi.class);
        return retrofitAuthenticationApi;
    }

    @Override
    public GetWorkspaceApi getWorkspaceApiInterface() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        GetWorkspaceApi retrofitWorkspaceApi = restAdapter.create(GetWorkspaceApi.class);
        return retrofitWorkspaceApi;
    }

    @Override
    public CreateInteractionRegionApi getCreateInteractionRegionApiInterface() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        CreateInteractionRegionApi retrofitCreateInteractionRegionApi = restAdapter.create(CreateInteractionRegionApi.class);
        return retrofitCreateInteractionRegionApi;
    }

    @Override
    public GetPropositionsApi getPropositionsApi() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        GetPropositionsApi retrofitGetPropositionsApi = restAdapter.create(GetPropositionsApi.class);
        return retrofitGetPropositionsApi;
    }

    @Override
    public GetDataAttributesListApi getDataAttributesListApi() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        GetDataAttributesListApi restGetDataAttributesListApi = restAdapter.create(GetDataAttributesListApi.class);
        return restGetDataAttributesListApi;
    }

    @Override
    public GetInteractionContextApi getInteractionContextApi() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        GetInteractionContextApi restInteractionContextApi = restAdapter.create(GetInteractionContextApi.class);
        return restInteractionContextApi;
    }

    @Override
    public AddTrackingPointApi getAddTrackingPointApi() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        AddTrackingPointApi restAddTrackingPointApi = restAdapter.create(AddTrackingPointApi.class);
        return restAddTrackingPointApi;
    }

    @Override
    public GetActivityTypesApi getActivityTypesApi() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        GetActivityTypesApi retrofitActivityTypesApi = restAdapter.create(GetActivityTypesApi.class);
        return retrofitActivityTypesApi;
    }

    @Override
    public EditTrackingPointApi getEditTrackingPointApi() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        EditTrackingPointApi retrofitEditTrackingPointApi = restAdapter.create(EditTrackingPointApi.class);
        return retrofitEditTrackingPointApi;
    }

    @Override
    public SendCapturedDataApi getSendCapturedDataApi() {
        RestAdapter restAdapter = getRuntimeAdapter();
        SendCapturedDataApi retrofitSendCapturedDataApi = restAdapter.create(SendCapturedDataApi.class);
        return retrofitSendCapturedDataApi;
    }

    @Override
    public EditInteractionRegionNameApi getEditInteractionRegionNameApi() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        EditInteractionRegionNameApi retrofitEditInteractionRegionNameApi = restAdapter.create(EditInteractionRegionNameApi.class);
        return retrofitEditInteractionRegionNameApi;
    }

    @Override
    public AddCapturePointApi getAddCapturePointApi() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        AddCapturePointApi retrofitAddCapturePointApi= restAdapter.create(AddCapturePointApi.class);
        return retrofitAddCapturePointApi;
    }

    @Override
    public EditCapturePointApi getEditCapturePointApi() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        EditCapturePointApi retrofitEditCapturePointApi = restAdapter.create(EditCapturePointApi.class);
        return retrofitEditCapturePointApi;
    }

    @Override
    public AddNewDataAttributeApi getAddNewDataAttributeApi() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        AddNewDataAttributeApi addNewDataAttributeApi = restAdapter.create(AddNewDataAttributeApi.class);
        return addNewDataAttributeApi;
    }

    @Override
    public GetAllReleasesApi getAllReleasesApi() {
        RestAdapter restAdapter = getDesignTimeAdapter();
        GetAllReleasesApi getAllReleasesApi =  restAdapter.create(GetAllReleasesApi.class);
        return getAllReleasesApi;
    }

    @Override
    public SendPushTokenApi getSendPushTokenApi() {
        RestAdapter restAdapter = getRuntimeAdapter();
        SendPushTokenApi sendPushTokenApi =  restAdapter.create(SendPushTokenApi.class);
        return sendPushTokenApi;
    }


}
