package com.quatato.connectivity.entitys;

/**
 * A release of the workspace: live, on the launchpad or in the works.
 */
public class ReleaseData {

    public static class User {
        private String name;

        public String getName() {
            return name;
        }
    }

    private String id;
    private String name;
    private long lastModifiedDate;
    private User lastModifiedBy;
    private boolean live;
    private boolean launchpad;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getLastModifiedDate() {
        return lastModifiedDate;
    }

    public User getLastModifiedBy() {
        return lastModifiedBy;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isLaunchpad() {
        return launchpad;
    }

    /**
     * The numeric value of the id (null when it is not a number); a negative value marks the
     * release in the works.
     */
    public Long getDecodedId() {
        try {
            return id == null ? null : Long.valueOf(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
