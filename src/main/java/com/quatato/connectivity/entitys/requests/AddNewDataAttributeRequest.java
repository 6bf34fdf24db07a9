/*
 * Body that creates a data attribute. Every field is given to the constructor; afterwards only
 * name can be replaced, so the other values are fixed at creation.
 */
package com.quatato.connectivity.entitys.requests;

/**
 * Body that creates a customer data attribute (a root node of the data adapter).
 */
public class AddNewDataAttributeRequest {

    private String id;
    /**
     * version and level are plain ints with no defaults of their own; they carry whatever the
     * caller passes.
     */
    private int version;
    private int level;
    /**
     * Takes the parent's id, such as the data adapter id that DataAttributesListResponse returns.
     */
    private String parentId;
    private String type;
    private String displayName;
    private String name;
    private String keyApiName;

    public AddNewDataAttributeRequest(String id, int version, int level, String parentId, String type,
                                      String displayName, String name, String keyApiName) {
        this.id = id;
        this.version = version;
        this.level = level;
        this.parentId = parentId;
        this.type = type;
        this.displayName = displayName;
        this.name = name;
        this.keyApiName = keyApiName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }
}
