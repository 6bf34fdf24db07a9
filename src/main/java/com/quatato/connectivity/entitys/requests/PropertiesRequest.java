package com.quatato.connectivity.entitys.requests;

/**
 * Body of a properties PUT: the uri and the properties.
 */
public class PropertiesRequest extends BaseRequest {

    public PropertiesRequest(String uri) {
        super(uri);
    }
}
