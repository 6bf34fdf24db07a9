package com.quatato.connectivity.entitys;

/**
 * A capture point as the design-time API returns it after an add, edit or delete.
 */
public class CapturePointData {

    private String id;
    private String name;
    private String path;
    private String interactionId;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "CapturePointData{id=" + id + ", name=" + name + ", path=" + path + ", interactionId=" + interactionId + "}";
    }
}
