/*
 * Extends Trackers, so id, path, the wildcard check and the cached pattern come from the parent,
 * and this class only adds the design-time attributes. Runtime responses decode into the same
 * type. Any field absent from that JSON keeps its default: null, 0 or false.
 */
package com.quatato.connectivity.entitys;

/**
 * A capture point: in a runtime response (id, path) and in a design-time interaction context (all
 * fields). Its id, path and repeating pattern are those of Trackers.
 */
public class Captures extends Trackers {

    private String name;
    private String interactionId;
    private String attribute;
    private String dataAdapterAttributeId;
    /**
     * Holds the full attribute record, next to the bare id in dataAdapterAttributeId.
     */
    private AttributeData dataAdapterAttribute;
    private String capturePhase;
    private String domainName;
    /**
     * Primitive int, so a missing value reads as 0 and cannot be told apart from an explicit zero
     * delay.
     */
    private int captureDelay;
    private String elementType;
    /**
     * Primitive, so an absent flag reads as false.
     */
    private boolean enabled;
    private String captureType;
    private String propositionId;
    private String elementName;
    private String typeName;

    public String getName() {
        return name;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getDataAdapterAttributeId() {
        return dataAdapterAttributeId;
    }

    public AttributeData getDataAdapterAttribute() {
        return dataAdapterAttribute;
    }

    public String getCapturePhase() {
        return capturePhase;
    }

    public String getDomainName() {
        return domainName;
    }

    public int getCaptureDelay() {
        return captureDelay;
    }

    public String getElementType() {
        return elementType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getCaptureType() {
        return captureType;
    }

    public String getPropositionId() {
        return propositionId;
    }

    public String getElementName() {
        return elementName;
    }

    public String getTypeName() {
        return typeName;
    }
}
