/*
 * Abstract body of a new tracking point. The package-private constructor means only subclasses in
 * this package can choose the type. The on-click subclass passes ON_CLICK with an element path,
 * the on-load subclass passes ON_LOAD with a null path, and the edit subclass takes the type from
 * its caller.
 */
package com.quatato.connectivity.entitys.requests;

import com.google.gson.Gson;

/**
 * Body of a new tracking point (design time); the subclass fixes its type.
 */
public abstract class AddTrackingPointRequest {

    /**
     * Has no setter, so the type chosen at construction cannot change.
     */
    private String trackingPointType;
    private String path;
    private String interactionId;
    private String propositionId;
    private String dataAdapterAttributeId;
    private String dataAdapterAttributeName;
    private String eventTypeId;
    private String name;
    /**
     * Primitive, so it is always part of the body, as false unless set.
     */
    private boolean enabled;

    AddTrackingPointRequest(String trackingPointType, String path) {
        this.trackingPointType = trackingPointType;
        this.path = path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public void setPropositionId(String propositionId) {
        this.propositionId = propositionId;
    }

    public void setDataAdapterAttributeId(String dataAdapterAttributeId) {
        this.dataAdapterAttributeId = dataAdapterAttributeId;
    }

    public void setDataAdapterAttributeName(String dataAdapterAttributeName) {
        this.dataAdapterAttributeName = dataAdapterAttributeName;
    }

    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so subclasses print as themselves, for example
        // AddOnLoadTrackingPointRequest{"trackingPointType":"ON_LOAD","enabled":false}.
        return getClass().getSimpleName() + new Gson().toJson(this);
    }
}
