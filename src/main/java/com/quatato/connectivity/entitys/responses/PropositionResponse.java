package com.quatato.connectivity.entitys.responses;

import com.quatato.connectivity.entitys.Proposition;

/**
 * The root propositions, each with its children.
 */
public class PropositionResponse extends GenericResponse {

    private Proposition[] data;

    public Proposition[] getData() {
        return data;
    }
}
