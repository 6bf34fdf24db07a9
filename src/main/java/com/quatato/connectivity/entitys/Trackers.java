package com.quatato.connectivity.entitys;

import com.quatato.utils.PathUtils;

import java.util.regex.Pattern;

/**
 * A tracking point of a runtime response: its id and the element path it is bound to. A path
 * with a wildcard ("LI*") is repeating and matches every item of a collection.
 */
public class Trackers {

    private String id;
    private String path;

    // Derived from the current path; not part of the JSON.
    private transient Pattern pattern;
    private transient String patternPath;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isRepeating() {
        return path != null && PathUtils.containsWildCard(path);
    }

    public Pattern getPattern() {
        if (path == null) {
            return null;
        }
        if (pattern == null || !path.equals(patternPath)) {
            pattern = PathUtils.buildRepeatingPatternBasedOnPath(path);
            patternPath = path;
        }
        return pattern;
    }
}
