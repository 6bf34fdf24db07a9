/*
 * Gives the base interceptor one substitution: a "{workspace-id}" path segment becomes the
 * workspace id read from NetworkController at the time of each request.
 */
package com.quatato.connectivity.transport.retrofitv2;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.quatato.NetworkController;

/*package*/ class DesignTimeRequestInterceptor extends AbstractDesignTimeRequestInterceptor {

    @Nullable
    @Override
    protected ArrayMap<String, String> provideQueryURLPathParameters() {
        ArrayMap<String, String> parameters = new ArrayMap<>();
        parameters.put("{workspace-id}", NetworkController.getInstance().getWorkspaceId());
        return parameters;
    }
}
