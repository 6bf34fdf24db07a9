/*
 * Wraps the array of activity types in the GenericResponse envelope; data may be null.
 */
package com.quatato.connectivity.entitys.responses;

import com.quatato.connectivity.entitys.ActivityTypeItem;

public class ActivityTypesResponse extends GenericResponse {

    private ActivityTypeItem[] data;

    public ActivityTypeItem[] getData() {
        return data;
    }
}
