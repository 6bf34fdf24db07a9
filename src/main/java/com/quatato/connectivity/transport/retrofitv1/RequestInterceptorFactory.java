/*
 * Supplies Retrofit request interceptors that add context read from app-wide singletons each time
 * a request is built. The design-time interceptor fills the workspace-id path parameter, adds one
 * Cookie header per stored cookie, and adds a CSRFToken header when a token is present. The
 * customer metadata variant also fills customerMetaData-id from the value captured when it was
 * created, but adds no CSRF header.
 */
package com.quatato.connectivity.transport.retrofitv1;

import com.quatato.NetworkController;
import com.quatato.utils.CSRFTokenManager;
import com.quatato.utils.CookieManager;

import java.util.HashSet;

import retrofit.RequestInterceptor;

class RequestInterceptorFactory {

    static RequestInterceptor getDesignTimeRequestInterceptor() {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Read on every intercept, so a workspace change applies to the next request
                // without rebuilding the interceptor.
                request.addPathParam("workspace-id", NetworkController.getInstance().getWorkspaceId());

                HashSet<String> cookies = CookieManager.getInstance().getCookies();
                for (String cookie : cookies) {
                    // Each cookie becomes its own Cookie header, so three stored cookies give
                    // three headers.
                    request.addHeader("Cookie", cookie);
                }

                // isEmpty is called on the token directly, so getToken must not return null. An
                // empty token adds no header.
                if (!CSRFTokenManager.getInstance().getToken().isEmpty()){
                    request.addHeader("CSRFToken", CSRFTokenManager.getInstance().getToken());
                }
            }
        };
    }

    public static RequestInterceptor getCustomerMetaDataRequestInterceptor(final String customerMetaDataId) {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addPathParam("workspace-id", NetworkController.getInstance().getWorkspaceId());
                // Uses the id captured when the interceptor was created, not a value looked up per
                // request.
                request.addPathParam("customerMetaData-id", customerMetaDataId);
                HashSet<String> cookies = CookieManager.getInstance().getCookies();
                for (String cookie : cookies) {
                    request.addHeader("Cookie", cookie);
                }
            }
        };
    }
}
