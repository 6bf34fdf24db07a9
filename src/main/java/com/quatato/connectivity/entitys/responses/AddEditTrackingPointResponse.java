/*
 * Response type that adds one TrackingPointData payload to the fields inherited from
 * GenericResponse, with a getter, a setter and a toString that appends the payload after the
 * parent's text.
 */
package com.quatato.connectivity.entitys.responses;

import com.quatato.connectivity.entitys.TrackingPointData;

public class AddEditTrackingPointResponse extends GenericResponse {

    TrackingPointData data;

    public TrackingPointData getData() {
        return data;
    }
    public void setData(TrackingPointData data){
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString())
        .append("\nAddEditTrackingPointResponse{")
        .append("data=")
        .append(data.toString())
        .append("}");
        return builder.toString();
    }
}
