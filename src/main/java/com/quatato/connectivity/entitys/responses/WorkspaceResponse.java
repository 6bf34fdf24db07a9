/*
 * Design-time envelope listing workspaces by id only. The data array is null when absent.
 */
package com.quatato.connectivity.entitys.responses;

/**
 * The workspaces of a site key.
 */
public class WorkspaceResponse extends GenericResponse {

    public static class Workspace {
        private String id;

        public String getId() {
            return id;
        }
    }

    private Workspace[] data;

    public Workspace[] getData() {
        return data;
    }
}
