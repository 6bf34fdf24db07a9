/*
 * Response type that adds one CapturePointData payload to the fields inherited from
 * GenericResponse, with a getter, a setter and a toString that appends the payload after the
 * parent's text.
 */
package com.quatato.connectivity.entitys.responses;

import com.quatato.connectivity.entitys.CapturePointData;

public class AddEditCapturePointResponse extends GenericResponse {

    CapturePointData data;

    public CapturePointData getData() {
        return data;
    }
    public void setData(CapturePointData data){
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString())
        .append("\nAddEditCapturePointResponse{")
        .append("data=")
        .append(data.toString())
        .append("}");
        return builder.toString();
    }
}
