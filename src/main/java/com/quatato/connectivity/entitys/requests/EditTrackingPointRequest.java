/*
 * Adds the id and the read-back fields that the add body lacks, so an edit sends the full point.
 * The path starts null and stays null unless setPath is called. A null path marks an
 * interaction-level point.
 */
package com.quatato.connectivity.entitys.requests;

/**
 * Body of a tracking point update: the full point, with its id.
 */
public class EditTrackingPointRequest extends AddTrackingPointRequest {

    private String id;
    private String propositionName;
    private String eventTypeName;
    /**
     * Primitive, so it is always sent, as false unless set.
     */
    private boolean goalCompletion;

    public EditTrackingPointRequest(String trackingPointType) {
        super(trackingPointType, null);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPropositionName(String propositionName) {
        this.propositionName = propositionName;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public void setGoalCompletion(boolean goalCompletion) {
        this.goalCompletion = goalCompletion;
    }
}
