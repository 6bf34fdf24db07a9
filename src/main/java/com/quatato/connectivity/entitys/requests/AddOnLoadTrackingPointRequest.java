package com.quatato.connectivity.entitys.requests;

/**
 * A tracking point of the whole interaction, reported when it loads.
 */
public class AddOnLoadTrackingPointRequest extends AddTrackingPointRequest {

    public AddOnLoadTrackingPointRequest() {
        super("ON_LOAD", null);
    }
}
