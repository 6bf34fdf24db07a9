/*
 * Package-private contract through which the Retrofit 1 transports obtain their endpoint
 * interfaces. An implementation is bound to one host and one set of credentials, so every
 * interface it returns talks to that host with those credentials. Each getter returns exactly one
 * endpoint interface. Whether instances are cached or built per call is up to the implementation.
 */
package com.quatato.connectivity.transport.retrofitv1;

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

/**
 * Builds the Retrofit service interfaces of one host and one set of credentials.
 */
interface ServiceInterfaceProvider {

    /**
     * The getter's name and its return type differ: it returns SendInteractionApi.
     */
    SendInteractionApi getTrackInteractionApiInterface();

    SendPropertiesApi getPropertiesApiInterface();

    SendResponseForOptimizationPointsApi getResponseForOptimizationPointsApiInterface();

    /**
     * Comes from the same provider as the data endpoints, so authentication uses the same host and
     * credentials.
     */
    AuthenticationApi getAuthenticationApiInterface();

    GetWorkspaceApi getWorkspaceApiInterface();

    CreateInteractionRegionApi getCreateInteractionRegionApiInterface();

    /**
     * From here on the getters drop the ApiInterface suffix; the naming differs but the contract
     * is the same.
     */
    GetPropositionsApi getPropositionsApi();

    GetDataAttributesListApi getDataAttributesListApi();

    GetInteractionContextApi getInteractionContextApi();

    AddTrackingPointApi getAddTrackingPointApi();

    GetActivityTypesApi getActivityTypesApi();

    EditTrackingPointApi getEditTrackingPointApi();

    /**
     * Returned beside the interaction interface, but as its own endpoint type.
     */
    SendCapturedDataApi getSendCapturedDataApi();

    EditInteractionRegionNameApi getEditInteractionRegionNameApi();

    AddCapturePointApi getAddCapturePointApi();

    EditCapturePointApi getEditCapturePointApi();

    AddNewDataAttributeApi getAddNewDataAttributeApi();

    GetAllReleasesApi getAllReleasesApi();

    /**
     * The push token has its own endpoint interface, even though OneRuntimeServiceApi's
     * sendPushToken takes a plain BaseRequest body.
     */
    SendPushTokenApi getSendPushTokenApi();
}
