package com.quatato.connectivity.entitys;

import com.quatato.utils.PathUtils;

import java.util.regex.Pattern;

/**
 * A capture point: in a runtime response (id, path) and in a design-time interaction context (all
 * fields). A path with a wildcard ("LI*") is repeating and matches every item of a collection.
 */
public class Captures {

    private String id;
    private String name;
    private String path;
    private String interactionId;
    private String attribute;
    private String dataAdapterAttributeId;
    private AttributeData dataAdapterAttribute;
    private String capturePhase;
    private String domainName;
    private int captureDelay;
    private String elementType;
    private boolean enabled;
    private String captureType;
    private String propositionId;
    private String elementName;
    private String typeName;

    // Derived from the current path; not part of the JSON.
    private transient Pattern pattern;
    private transient String patternPath;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public boolean isRepeating() {
        return path != null && PathUtils.containsWildCard(path);
    }

    public Pattern getPattern() {
        if (path == null) {
            return null;
        }
        if (pattern == null || !path.equals(patternPath)) {
            pattern = PathUtils.buildRepeatingPatternBasedOnPath(path);
            patternPath = path;
        }
        return pattern;
    }
}
