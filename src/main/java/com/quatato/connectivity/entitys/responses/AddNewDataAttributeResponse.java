/*
 * Response type that carries one AttributeData payload on top of GenericResponse and exposes it
 * read-only, since there is no setter.
 */
package com.quatato.connectivity.entitys.responses;

import com.quatato.connectivity.entitys.AttributeData;

public class AddNewDataAttributeResponse extends GenericResponse {

    private AttributeData data;

    public AttributeData getData() {
        return data;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        // The payload's text follows the parent's text on the same line.
        builder.append(" data:").append(data.toString());
        return builder.toString();
    }
}
