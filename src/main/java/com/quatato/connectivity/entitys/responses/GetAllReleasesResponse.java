/*
 * Response type that holds an array of ReleaseData on top of GenericResponse, readable through a
 * getter only.
 */
package com.quatato.connectivity.entitys.responses;

import com.quatato.connectivity.entitys.ReleaseData;

public class GetAllReleasesResponse extends GenericResponse {

    ReleaseData[] data;

    public ReleaseData[] getData(){
        return data;
    }
}
