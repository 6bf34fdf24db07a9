/*
 * Response type that carries one InteractionData payload on top of GenericResponse, with a getter,
 * a setter and a toString that appends the payload after the parent's text.
 */
package com.quatato.connectivity.entitys.responses;

import com.quatato.connectivity.entitys.InteractionData;

public class InteractionRegionResponse extends GenericResponse {

    private InteractionData data;

    public InteractionData getData() {
        return data;
    }

    public void setData(InteractionData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString())
                .append("\nInteractionRegionResponse{")
                .append("data=").append(data)
                .append('}');
        return builder.toString();
    }
}
