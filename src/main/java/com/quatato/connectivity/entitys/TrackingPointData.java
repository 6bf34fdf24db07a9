/*
 * Read-only view of a tracking point returned by the design-time API. Its fields are those of
 * AddTrackingPointRequest and EditTrackingPointRequest, plus createdDate. An edit can therefore be
 * built by copying each field into an EditTrackingPointRequest of the same trackingPointType. A
 * field added here needs a matching field there, or it is lost on edit.
 */
package com.quatato.connectivity.entitys;

/**
 * A tracking point as the design-time API returns it. A null path means interaction level.
 */
public class TrackingPointData {

    private String id;
    private String name;
    private String path;
    private String interactionId;
    private String propositionId;
    private String propositionName;
    private String dataAdapterAttributeId;
    private String dataAdapterAttributeName;
    private String eventTypeId;
    private String eventTypeName;
    /**
     * Holds a type string such as ON_CLICK or ON_LOAD, the values the add request subclasses fix.
     */
    private String trackingPointType;
    /**
     * Primitive, like enabled, so an absent value reads as false.
     */
    private boolean goalCompletion;
    /**
     * Primitive long; a missing value reads as 0.
     */
    private long createdDate;
    private boolean enabled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public String getPropositionId() {
        return propositionId;
    }

    public String getPropositionName() {
        return propositionName;
    }

    public String getDataAdapterAttributeId() {
        return dataAdapterAttributeId;
    }

    public String getDataAdapterAttributeName() {
        return dataAdapterAttributeName;
    }

    public String getEventTypeId() {
        return eventTypeId;
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    public String getTrackingPointType() {
        return trackingPointType;
    }

    public boolean isGoalCompletion() {
        return goalCompletion;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // Leaves out the proposition, data attribute and event fields.
        return "TrackingPointData{id=" + id + ", name=" + name + ", path=" + path + ", interactionId=" + interactionId
                + ", type=" + trackingPointType + ", enabled=" + enabled + "}";
    }
}
