/*
 * Turns view paths that contain "*" wildcards into regular expressions that match concrete
 * indexes. It can also cut a wildcarded path back to the collection that holds the repeated items.
 */
package com.quatato.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathUtils {
    private static final String parentCollectionPattern = "(.+?)(?=/\\w+\\*).*";
    private final static String WILDCARD_MARK = "*";
    private final static String WILDCARD_REPLACEMENT = "\\d+";

    private static final Pattern PARENT_COLLECTION_EXTRACT_PATTERN = Pattern.compile(parentCollectionPattern);

    public static boolean containsWildCard(String path) {
        return path.contains(WILDCARD_MARK);
    }

    public static String extractParentCollectionViewPath(final String wildcardedPath) {
        Matcher matcher = PARENT_COLLECTION_EXTRACT_PATTERN.matcher(wildcardedPath);
        return matcher.matches() ? matcher.group(1) : wildcardedPath;
    }

    public static Pattern buildRepeatingPatternBasedOnPath(String path) {
        // Each "*" becomes \d+, so "list/item*" matches "list/item12"; the rest of the path is
        // used as a regex as it stands.
        String patternString = path.replace(WILDCARD_MARK, WILDCARD_REPLACEMENT);
        return Pattern.compile(patternString);
    }
}
