/*
 * Read-only result of the design-time interaction lookup: the interaction's id and name plus
 * arrays of its points. The getters return the held arrays themselves, or null when the JSON
 * lacked them.
 */
package com.quatato.connectivity.entitys;

/**
 * The design-time configuration of one interaction (page): its points.
 */
public class InteractionData {

    private String id;
    private String name;
    private TrackingPointData[] trackingPoints;
    private Captures[] capturePoints;
    /**
     * Kept as plain Objects, so each entry is whatever the decoder builds for untyped JSON.
     */
    private Object[] optimizationPoints;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TrackingPointData[] getTrackingPoints() {
        return trackingPoints;
    }

    public Captures[] getCapturePoints() {
        return capturePoints;
    }

    public Object[] getOptimizationPoints() {
        return optimizationPoints;
    }

    @Override
    public String toString() {
        return "InteractionData{id=" + id + ", name=" + name + "}";
    }
}
