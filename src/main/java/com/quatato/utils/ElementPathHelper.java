package com.quatato.utils;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names the segments of element paths and tells, by view type, what can be tracked on a view.
 */
public class ElementPathHelper {

    private static final Pattern LIST_ITEM_SEGMENT = Pattern.compile("LI(\\d+)");
    private static final String WILDCARD_LIST_ITEM = "LI*";

    /**
     * Keyed by simple class name (or "ListItem" / "TabItem"). A view resolves through its
     * superclasses to the first known name.
     */
    private static final Map<String, ViewInformation> VIEW_TYPES = new HashMap<>();

    static {
        // containers that are not elements themselves
        put("ViewGroup", "ViewGroup", false, false, false, false);
        put("TabWidget", "TabWidget", false, false, false, false);
        // plain views
        put("View", "View", true, false, true, false);
        put("ImageView", "ImageView", true, true, true, false);
        put("ImageButton", "ImageButton", true, false, true, false);
        put("FloatingActionButton", "FAB", true, false, true, false);
        put("ProgressBar", "ProgressBar", true, false, false, false);
        put("TextView", "TextView", true, true, true, true);
        put("EditText", "EditText", true, false, true, true);
        put("Button", "Button", true, false, true, false);
        put("CompoundButton", "CompoundButton", true, false, true, true);
        put("CheckedTextView", "CheckedTextView", true, false, true, true);
        put("SeekBar", "SeekBar", true, false, false, true);
        put("RatingBar", "RB", true, false, true, true);
        put("WebView", "WebView", true, true, false, true);
        put("DatePicker", "DatePicker", true, false, false, true);
        put("TimePicker", "TimePicker", true, false, false, true);
        put("NumberPicker", "NumberPicker", true, false, false, true);
        put("RadioGroup", "RG", true, false, true, true);
        // collections and their items
        put("ListView", "LV", true, false, true, false);
        put("GridView", "GV", true, false, true, false);
        put("AbsListView", "ALV", true, false, true, false);
        put("StaggeredGridView", "STAV", true, false, true, false);
        put("ExpandableListView", "ELV", true, false, true, false);
        put("RecyclerView", "RV", true, false, true, false);
        put("HorizontalGridView", "HGV", true, false, true, false);
        put("VerticalGridView", "VGV", true, false, true, false);
        put("Spinner", "SP", true, false, true, false);
        put("AppCompatSpinner", "ACS", true, false, true, false);
        put("ListItem", "LI", true, false, true, false);
        // tabs, menus and navigation
        put("TabItem", "TI", true, false, true, false);
        put("TabView", "TabView", true, false, true, false);
        put("TabHost", "TH", false, false, true, false);
        put("FragmentTabHost", "FTH", false, false, true, false);
        put("ActionMenuView", "AMV", true, false, true, false);
        put("ActionMenuItemView", "AMIV", true, false, true, false);
        put("NavigationView", "NV", false, false, true, false);
        put("NavigationMenuView", "NMV", false, false, true, false);
    }

    private static void put(String key, String shortName, boolean isElement, boolean onLoad, boolean onTap, boolean capture) {
        VIEW_TYPES.put(key, new ViewInformation(shortName, isElement, onLoad, onTap, capture));
    }

    /**
     * The id's entry name ("parentPanel" for android:id/parentPanel), or "" when the view has no
     * id from resources.
     */
    @NonNull
    public static String getId(@Nullable View view) {
        if (view == null || view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * The first view in the tree (root included) whose id entry name is the given one, or null.
     */
    @Nullable
    public static View getViewById(ViewGroup root, String idName) {
        if (root == null) {
            return null;
        }
        if (getId(root).equals(idName)) {
            return root;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                View found = getViewById((ViewGroup) child, idName);
                if (found != null) {
                    return found;
                }
            } else if (getId(child).equals(idName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The path segment for a class name or key: its short name when it has one, else the simple
     * name. Package and outer class parts are dropped, so the segment holds no "." or "$".
     */
    public static String getViewName(String classNameOrKey) {
        String simpleName = simpleName(classNameOrKey);
        ViewInformation viewInformation = VIEW_TYPES.get(simpleName);
        return viewInformation != null ? viewInformation.getShortName() : simpleName;
    }

    @NonNull
    public static ViewInformation getViewInformation(@NonNull View view) {
        for (Class<?> cls = view.getClass(); cls != null; cls = cls.getSuperclass()) {
            ViewInformation viewInformation = VIEW_TYPES.get(cls.getSimpleName());
            if (viewInformation != null) {
                return viewInformation;
            }
        }
        return VIEW_TYPES.get("View");
    }

    /**
     * For a class name or key. An unknown one gives its own name with every flag off.
     */
    @NonNull
    public static ViewInformation getViewInformation(String classNameOrKey) {
        String simpleName = simpleName(classNameOrKey);
        ViewInformation viewInformation = VIEW_TYPES.get(simpleName);
        return viewInformation != null ? viewInformation : new ViewInformation(simpleName, false, false, false, false);
    }

    private static String simpleName(String className) {
        int start = Math.max(className.lastIndexOf('.'), className.lastIndexOf('$'));
        return className.substring(start + 1);
    }

    /**
     * Adds to groupElementsPath the path of every element under the node that the repeating
     * ("LI*") path matches.
     */
    public static void setGroupTrackersAndCaptures(ElementItem nodeElement, ArrayList<String> groupElementsPath, String repeatingPath) {
        addMatchingPaths(nodeElement, PathUtils.buildRepeatingPatternBasedOnPath(repeatingPath), groupElementsPath);
    }

    private static void addMatchingPaths(ElementItem element, Pattern pattern, ArrayList<String> paths) {
        if (element.getPath() != null && pattern.matcher(element.getPath()).matches() && !paths.contains(element.getPath())) {
            paths.add(element.getPath());
        }
        for (int i = 0; i < element.getChildren().size(); i++) {
            addMatchingPaths(element.getChildByPosition(i), pattern, paths);
        }
    }

    /**
     * Finds, inside a list item, the element at the same place as the element whose split path is
     * given; listItemPosition is the index of the list item segment in that split path.
     */
    @Nullable
    public static ElementItem findGroupElement(ElementItem listItemElement, String[] elementPathArray, int listItemPosition) {
        StringBuilder path = new StringBuilder(listItemElement.getPath());
        for (int i = listItemPosition + 1; i < elementPathArray.length; i++) {
            path.append('/').append(elementPathArray[i]);
        }
        return findByPath(listItemElement, path.toString());
    }

    @Nullable
    private static ElementItem findByPath(ElementItem element, String path) {
        if (path.equals(element.getPath())) {
            return element;
        }
        for (int i = 0; i < element.getChildren().size(); i++) {
            ElementItem found = findByPath(element.getChildByPosition(i), path);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The number of the last "LI&lt;n&gt;" segment of the path, or -1 when there is none.
     */
    public static int getListItemPosition(String path) {
        int position = -1;
        if (path != null) {
            String[] segments = path.split("/");
            for (String segment : segments) {
                Matcher matcher = LIST_ITEM_SEGMENT.matcher(segment);
                if (matcher.matches()) {
                    position = Integer.parseInt(matcher.group(1));
                }
            }
        }
        return position;
    }

    /**
     * The repeating path with its "LI*" segments set to the given list item.
     */
    public static String getGroupPathForListItemPosition(String repeatingPath, int position) {
        return repeatingPath.replace(WILDCARD_LIST_ITEM, "LI" + position);
    }

    /**
     * What a view type offers: its short name, whether it is an element of its own (a plain
     * container is not) and whether it can carry on-load or on-tap tracking points or a capture.
     */
    public static class ViewInformation {
        private final String shortName;
        private final boolean isElement;
        private final boolean trackingOnLoad;
        private final boolean trackingOnTap;
        private final boolean capture;

        public ViewInformation(String shortName, boolean isElement, boolean trackingOnLoad, boolean trackingOnTap, boolean capture) {
            this.shortName = shortName;
            this.isElement = isElement;
            this.trackingOnLoad = trackingOnLoad;
            this.trackingOnTap = trackingOnTap;
            this.capture = capture;
        }

        public String getShortName() {
            return shortName;
        }

        public boolean isElement() {
            return isElement;
        }

        public boolean isTrackingOnLoad() {
            return trackingOnLoad;
        }

        public boolean isTrackingOnTap() {
            return trackingOnTap;
        }

        public boolean hasCapture() {
            return capture;
        }
    }
}
