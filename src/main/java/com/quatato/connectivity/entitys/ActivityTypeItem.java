package com.quatato.connectivity.entitys;

/**
 * An activity (event) type a tracking point can report.
 */
public class ActivityTypeItem {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
