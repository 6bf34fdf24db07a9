/*
 * Holds the editable state of one capture point. New points are built from an interaction id
 * alone, and existing ones from the values loaded for them. On the first edit of an existing
 * point, the name, enabled and data adapter attribute setters copy the current values into origin
 * as a snapshot. checkReady then recomputes validity and readiness. The listener hears only when
 * readiness flips. Because equals compares field values, an existing point counts as ready only
 * when it is valid and differs from its snapshot.
 */
package com.quatato.adminscreens;

import android.text.TextUtils;

import com.quatato.connectivity.entitys.AttributeData;
import com.quatato.utils.Validator;

public class CapturePointModel {
    private String attribute;
    /**
     * Starts as an empty string so the equals check in setDataAdapterAttributeId works on a new
     * point.
     */
    private String dataAdapterAttributeId = "";
    private String capturePhase;
    private String path;
    private String domainType;
    private int captureDelay;
    private String elementType;
    private boolean enabled = true;
    private String captureType;
    private String propositionId;
    private String elementName;
    private String interactionId;
    /**
     * Starts as an empty string so the equals check in setName works on a new point.
     */
    private String name = "";
    private String typeName;
    private String id = "";

    private boolean isDelete = false;
    private String attributeName = "";
    private String attributeType = "";
    private String customerMetaDataId = "";

    /**
     * Copy of the values taken just before the first edit of an existing point; it stays null for
     * new points and for untouched ones.
     */
    CapturePointModel origin;
    private boolean mutated;
    private boolean isReady;
    private boolean isNew;
    private boolean isValid;
    /**
     * Gets onReady or onNotReady from checkReady, only when readiness changes.
     */
    TrackingPointModel.OnModelStateChangedListener onModelStateChangedListener;
    private String keyApiName = "";
    private AttributeData attributeData;

    /**
     * New point: isNew stays true, so setters never take a snapshot and checkReady needs validity
     * alone.
     */
    public CapturePointModel(String interactionId) {
        isNew = true;
        this.interactionId = interactionId;
    }

    /**
     * Existing point: isNew is false, so the first edit through a snapshotting setter records
     * these values in origin.
     */
    public CapturePointModel(String attribute, String dataAdapterAttributeId, String capturePhase, String path,
                            String domainType, int captureDelay, String elementType, boolean enabled,
                             String captureType, String propositionId, String elementName, String interactionId,
                             String name, String typeName, String id) {
        this.attribute = attribute;
        this.dataAdapterAttributeId = dataAdapterAttributeId;
        this.capturePhase = capturePhase;
        this.path = path;
        this.domainType = domainType;
        this.captureDelay = captureDelay;
        this.elementType = elementType;
        this.enabled = enabled;
        this.captureType = captureType;
        this.propositionId = propositionId;
        this.elementName = elementName;
        this.interactionId = interactionId;
        this.name = name;
        this.typeName = typeName;
        this.id = id;
    }

    /**
     * Used only by cloneLocal so that a snapshot can carry explicit flags and no origin of its
     * own.
     */
    private CapturePointModel(CapturePointModel origin, boolean mutated, boolean isReady, boolean isNew, String attribute,
                              String dataAdapterAttributeId, String capturePhase, String path, String domainType,
                              int captureDelay, String elementType, boolean enabled, String captureType,
                              String propositionId, String elementName, String interactionId, String name,
                              String typeName, String id) {
        this.origin = origin;
        this.mutated = mutated;
        this.isReady = isReady;
        this.isNew = isNew;
        this.attribute = attribute;
        this.dataAdapterAttributeId = dataAdapterAttributeId;
        this.capturePhase = capturePhase;
        this.path = path;
        this.domainType = domainType;
        this.captureDelay = captureDelay;
        this.elementType = elementType;
        this.enabled = enabled;
        this.captureType = captureType;
        this.propositionId = propositionId;
        this.elementName = elementName;
        this.interactionId = interactionId;
        this.name = name;
        this.typeName = typeName;
        this.id = id;
    }

    public void setOnModelStateChangedListener(TrackingPointModel.OnModelStateChangedListener onModelStateChangedListener) {
        this.onModelStateChangedListener = onModelStateChangedListener;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getName() {
        return name;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public String getElementName() {
        return elementName;
    }

    public String getPropositionId() {
        return propositionId;
    }

    public String getCaptureType() {
        return captureType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getElementType() {
        return elementType;
    }

    public int getCaptureDelay() {
        return captureDelay;
    }

    /**
     * Returns this constant, not the domainType field; the field is still compared in equals and
     * hashed in hashCode.
     */
    public String getDomainType() {
        return "CUSTOMER_DATA";
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean isValid() {
        return isValid;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isMutated() {
        return mutated;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getDataAdapterAttributeId() {
        return dataAdapterAttributeId;
    }

    public String getCapturePhase() {
        return capturePhase;
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getAttributeType() {
        return attributeType;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setCustomerMetaDataId(String customerMetaDataId) {
        this.customerMetaDataId = customerMetaDataId;
    }

    public String getCustomerMetaDataId() {
        return customerMetaDataId;
    }

    /**
     * A null argument leaves everything unchanged. The id goes through setDataAdapterAttributeId
     * so that the snapshot and readiness run, while name and type are assigned directly.
     */
    public void setAttributeData(AttributeData attributeData){
        if (attributeData != null){
            this.attributeData = attributeData;

            setDataAdapterAttributeId(attributeData.getId());
            this.attributeName = attributeData.getName();
            this.attributeType = attributeData.getDataType();
        }
    }

    public AttributeData getAttributeData() {
        return attributeData;
    }

    /**
     * Unlike setName, this calls checkReady even when the value is unchanged; a value put back to
     * its original makes the point equal its snapshot and so not ready.
     */
    public void setIsEnableCapturePoint(boolean isEnableCapturePoint) {

        if (origin==null&&!isNew){
            origin = cloneLocal();
        }

        this.enabled = isEnableCapturePoint;

        checkReady();
    }

    public void setName(String name) {

        if (origin==null&&!isNew){
            origin = cloneLocal();
        }

        // Skips checkReady when the name is unchanged, so the listener is not disturbed.
        if(!this.name.equals(name)) {
            this.name = name;
            checkReady();
        }
    }

    public void setKeyApiName(String keyApiName) {
        this.keyApiName = keyApiName;
    }

    /**
     * True when keyApiName is neither null nor empty, as TextUtils.isEmpty decides.
     */
    public boolean isDataAttributeKey(){
        return !TextUtils.isEmpty(keyApiName);
    }

    /**
     * Trims the name, for example "  Foo " becomes "Foo", but does not call checkReady, so
     * readiness is left as it was.
     */
    public void prepareForSend() {

        if (name != null) {
            name = name.trim();
        }
    }

    public void setDataAdapterAttributeId(String dataAdapterAttributeId) {

        if (origin==null&&!isNew){
            origin = cloneLocal();
        }

        if(!this.dataAdapterAttributeId.equals(dataAdapterAttributeId)) {
            this.dataAdapterAttributeId = dataAdapterAttributeId;
            checkReady();
        }
    }

    /**
     * Example: an existing point has name "A" and attribute id "x". setName("B") snapshots "A", is
     * valid and differs, so it becomes ready and onReady fires. setName("A") then equals the
     * snapshot, so onNotReady fires.
     */
    private void checkReady() {
        // validateUserDefinedFields returns true when something is missing, hence the negation.
        isValid = !validateUserDefinedFields();

        boolean isReady = ((origin != null) && isValid && !equals(origin));

        // A new point has no origin, so being valid is enough for it to be ready.
        isReady = isReady || ((origin == null) && isValid);
        if(this.isReady != isReady) {
            this.isReady = isReady;
            if(onModelStateChangedListener != null) {
                if(this.isReady) onModelStateChangedListener.onReady();
                else onModelStateChangedListener.onNotReady();
            }
        }
    }

    /**
     * Returns true when either the name or the data adapter attribute id is empty by
     * Validator.isStringEmpty.
     */
    private boolean validateUserDefinedFields() {
        return Validator.isStringEmpty(name)|| Validator.isStringEmpty(dataAdapterAttributeId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CapturePointModel)) return false;

        CapturePointModel that = (CapturePointModel) o;

        if (enabled != that.enabled) return false;
        if (captureDelay != that.captureDelay) return false;
        if (attribute != null ? !attribute.equals(that.attribute) : that.attribute != null)
            return false;
        if (capturePhase != null ? !capturePhase.equals(that.capturePhase) : that.capturePhase != null)
            return false;
        if (dataAdapterAttributeId != null ? !dataAdapterAttributeId.equals(that.dataAdapterAttributeId) : that.dataAdapterAttributeId != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        if (domainType != null ? !domainType.equals(that.domainType) : that.domainType != null)
            return false;
        if (elementType != null ? !elementType.equals(that.elementType) : that.elementType != null)
            return false;
        if (captureType != null ? !captureType.equals(that.captureType) : that.captureType != null)
            return false;
        if (elementName != null ? !elementName.equals(that.elementName) : that.elementName != null)
            return false;
        if (typeName != null ? !typeName.equals(that.typeName) : that.typeName != null)
            return false;
        if (interactionId != null ? !interactionId.equals(that.interactionId) : that.interactionId != null)
            return false;

        return propositionId != null ? propositionId.equals(that.propositionId) : that.propositionId == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (interactionId != null ? interactionId.hashCode() : 0);
        result = 31 * result + (propositionId != null ? propositionId.hashCode() : 0);
        result = 31 * result + (attribute != null ? attribute.hashCode() : 0);
        result = 31 * result + captureDelay;
        result = 31 * result + (domainType != null ? domainType.hashCode() : 0);
        result = 31 * result + (capturePhase != null ? capturePhase.hashCode() : 0);
        result = 31 * result + (elementName != null ? elementName.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (typeName != null ? typeName.hashCode() : 0);
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }

    /**
     * The copy has no origin, no listener and all flags false. It carries only the fields compared
     * by equals, plus id.
     */
    private CapturePointModel cloneLocal() {
        return new CapturePointModel(null, false, false, false, attribute, dataAdapterAttributeId,
                capturePhase, path, domainType, captureDelay, elementType, enabled, captureType,
                propositionId, elementName, interactionId, name, typeName, id);
    }
}
