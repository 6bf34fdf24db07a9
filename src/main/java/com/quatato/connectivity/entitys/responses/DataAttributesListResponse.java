package com.quatato.connectivity.entitys.responses;

import com.quatato.connectivity.entitys.AttributeData;

/**
 * The customer data adapter: its id (the customerMetaData id new attributes are added under) and
 * its attributes.
 */
public class DataAttributesListResponse extends GenericResponse {

    public static class DataAdapter {
        private String id;
        private AttributeData[] attributes;

        public String getId() {
            return id;
        }

        public AttributeData[] getAttributes() {
            return attributes;
        }
    }

    private DataAdapter data;

    public DataAdapter getData() {
        return data;
    }
}
