/*
 * Value holder for one release as the preview UI shows it: id, name, last modification time, the
 * name of whoever last modified it, and a ReleaseType tag that PreviewModeModel.findReleases
 * assigns.
 */
package com.quatato.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ReleaseDataModel{
    String id;
    long lastModifiedDate;
    String lastModifiedByName;
    String name;
    int releaseType;

    public ReleaseDataModel(int releaseType, String id, long lastModifiedDate, String name, String lastModifiedByName) {
        this.releaseType = releaseType;
        this.id = id;
        this.lastModifiedDate = lastModifiedDate;
        this.name = name;
        this.lastModifiedByName = lastModifiedByName;
    }

    /**
     * Source-only int tags; PreviewModeModel.findReleases gives each loaded list at most one model
     * per tag.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReleaseType{
        int LIVE = 2, IN_THE_WORKS = 0, LAUNCHPAD = 1;
    }

    public int getReleaseType() {
        return releaseType;
    }

    public String getId() {
        return id;
    }

    public long getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getName() {
        return name;
    }

    public String getLastModifiedByName() {
        return lastModifiedByName;
    }
}
