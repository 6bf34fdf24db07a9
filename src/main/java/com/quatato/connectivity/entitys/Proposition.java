package com.quatato.connectivity.entitys;

/**
 * A node of the proposition tree. The path (names of its ancestors) is set by the client.
 */
public class Proposition {

    private String id;
    private String name;
    private Proposition[] children;
    private transient String path;

    public Proposition(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Proposition[] getChildren() {
        return children != null ? children : new Proposition[0];
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
