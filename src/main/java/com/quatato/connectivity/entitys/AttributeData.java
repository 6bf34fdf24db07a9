/*
 * Read-only holder of one customer data attribute. It has no constructor and no setters, so its
 * fields keep their defaults (null or false) unless JSON decoding fills them in.
 */
package com.quatato.connectivity.entitys;

/**
 * A customer data attribute of the data adapter.
 */
public class AttributeData {

    private String id;
    private String name;
    private String displayName;
    private String dataType;
    private String keyApiName;
    private boolean dynamic;
    private boolean enabled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public String getKeyApiName() {
        return keyApiName;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // Prints only id, name and dataType, so displayName, keyApiName and both flags do not
        // appear in logs.
        return "AttributeData{id=" + id + ", name=" + name + ", dataType=" + dataType + "}";
    }
}
