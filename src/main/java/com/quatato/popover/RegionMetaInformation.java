/*
 * Holds an interaction's id, path and name, which are set once in the constructor and exposed only
 * through getters; nothing is validated, so any of them may be null.
 */
package com.quatato.popover;

public class RegionMetaInformation {
    private String interactionId;
    private String interactionPath;
    private String interactionName;

    public RegionMetaInformation(String interactionId, String interactionPath, String interactionName) {
        this.interactionId = interactionId;
        this.interactionPath = interactionPath;
        this.interactionName = interactionName;
    }

    public String getInteractionId() {
        return interactionId;
    }
    public String getInteractionPath() {
        return interactionPath;
    }
    public String getInteractionName() {
        return interactionName;
    }
}
