/*
 * Holds one tracking point for the admin screens. The short constructor starts a new point with
 * just its interaction and type, an empty name, enabled true, and null ids. The full constructor
 * restores every stored field. After construction only the name, id, path, proposition, event type
 * and delete flag can change. The interaction, type, attribute, completion flag, creation date and
 * enabled state stay read-only.
 */
package com.quatato.adminscreens;

/**
 * Editable tracking point model: a new point (interaction id and type) or one loaded from the
 * cached context of its interaction.
 */
public class TrackingPointModel {

    /**
     * Told when an editable model becomes ready to be sent or stops being so.
     */
    public interface OnModelStateChangedListener {
        void onReady();

        void onNotReady();
    }

    /**
     * Starts empty rather than null, so a new model has a name string before the user sets one.
     * The full constructor may still store null.
     */
    private String name = "";
    private String id;
    private String path;
    private String interactionId;
    private String propositionId;
    private String propositionName;
    private String attributeId;
    private String attributeName;
    private String eventTypeId;
    private String eventTypeName;
    private String trackingPointType;
    private boolean completionActivity;
    /**
     * Stays 0 for a model made with the short constructor.
     */
    private long createdDate;
    private boolean enabled = true;

    /**
     * Marks the point for removal without clearing any other field. It starts false in both
     * constructors.
     */
    private boolean isDelete = false;

    public TrackingPointModel(String interactionId, String trackingPointType) {
        this.interactionId = interactionId;
        this.trackingPointType = trackingPointType;
    }

    public TrackingPointModel(String name, String id, String path, String interactionId,
                              String propositionId, String propositionName,
                              String attributeId, String attributeName,
                              String eventTypeId, String eventTypeName,
                              String trackingPointType, boolean completionActivity,
                              long createdDate, boolean enabled) {
        this.name = name;
        this.id = id;
        this.path = path;
        this.interactionId = interactionId;
        this.propositionId = propositionId;
        this.propositionName = propositionName;
        this.attributeId = attributeId;
        this.attributeName = attributeName;
        this.eventTypeId = eventTypeId;
        this.eventTypeName = eventTypeName;
        this.trackingPointType = trackingPointType;
        this.completionActivity = completionActivity;
        this.createdDate = createdDate;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public String getAttributeId() {
        return attributeId;
    }

    public String getAttributeName() {
        return attributeName;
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

    public boolean isCompletionActivity() {
        return completionActivity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets id and name in one call so the pair cannot get out of step. The same holds for
     * setEventType.
     */
    public void setProposition(String propositionId, String propositionName) {
        this.propositionId = propositionId;
        this.propositionName = propositionName;
    }

    public void setEventType(String eventTypeId, String eventTypeName) {
        this.eventTypeId = eventTypeId;
        this.eventTypeName = eventTypeName;
    }
}
