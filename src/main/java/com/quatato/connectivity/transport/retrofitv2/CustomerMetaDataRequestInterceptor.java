/*
 * Gives the base interceptor two segment substitutions. "{workspace-id}" becomes the current
 * workspace id from NetworkController, and the segment spelled exactly "customerMetaData-id"
 * becomes the value passed to the constructor.
 */
package com.quatato.connectivity.transport.retrofitv2;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.quatato.NetworkController;

/*package*/ class CustomerMetaDataRequestInterceptor extends AbstractDesignTimeRequestInterceptor {

    private String customerMetaData;

    CustomerMetaDataRequestInterceptor(String customerMetaData) {
        this.customerMetaData = customerMetaData;
    }

    @Nullable
    @Override
    protected ArrayMap<String, String> provideQueryURLPathParameters() {
        ArrayMap<String, String> parameters = new ArrayMap<>();
        // The workspace id is read on every request rather than cached.
        parameters.put("{workspace-id}", NetworkController.getInstance().getWorkspaceId());
        parameters.put("customerMetaData-id", customerMetaData);
        return parameters;
    }
}
