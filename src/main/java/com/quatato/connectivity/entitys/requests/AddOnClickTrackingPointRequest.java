package com.quatato.connectivity.entitys.requests;

/**
 * A tracking point of one element, reported when it is tapped.
 */
public class AddOnClickTrackingPointRequest extends AddTrackingPointRequest {

    public AddOnClickTrackingPointRequest(String path) {
        super("ON_CLICK", path);
    }
}
