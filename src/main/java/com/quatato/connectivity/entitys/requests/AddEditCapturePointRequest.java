/*
 * Mutable body shared by the add and edit capture point calls. The caller creates it empty, sets
 * what it needs and passes it to the transport. Its fields mirror Captures, but there is no id or
 * nested attribute object, and the domain field has a different name.
 */
package com.quatato.connectivity.entitys.requests;

import com.google.gson.Gson;

/**
 * Body of a capture point add or update (design time).
 */
public class AddEditCapturePointRequest {

    private String name;
    private String path;
    /**
     * Primitive, so it is always part of the body, as false unless set.
     */
    private boolean enabled;
    private String interactionId;
    private String dataAdapterAttributeId;
    private String elementType;
    /**
     * Named domainType here but domainName in Captures, so copying a read-back point into this
     * body must map one name to the other.
     */
    private String domainType;
    private String attribute;
    /**
     * Boxed, so an unset delay stays null, unlike the int field read back in Captures. The setter
     * autoboxes the int.
     */
    private Integer captureDelay;
    private String captureType;
    private String propositionId;
    private String elementName;
    private String typeName;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public void setDataAdapterAttributeId(String dataAdapterAttributeId) {
        this.dataAdapterAttributeId = dataAdapterAttributeId;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setCaptureDelay(int captureDelay) {
        this.captureDelay = captureDelay;
    }

    public void setCaptureType(String captureType) {
        this.captureType = captureType;
    }

    public void setPropositionId(String propositionId) {
        this.propositionId = propositionId;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        // Builds a new Gson on every call and prints the whole body, for example
        // AddEditCapturePointRequest{"name":"x","enabled":false} when only the name was set.
        return "AddEditCapturePointRequest" + new Gson().toJson(this);
    }
}
