/*
 * Builds and keeps, for each interaction on screen, a tree of ElementItem nodes that mirrors its
 * view hierarchy, indexed both by a slash-separated path string and by View. addInteraction
 * registers fresh maps and a toggle-injection set for a path, then parseElements walks the views
 * recursively, handing adapter views, tab widgets, recycler views and scrolling tab containers to
 * dedicated parsers that name rows and tabs by index. injectTrackers re-parses an interaction and
 * uses a response's trackers and captures to attach listeners to the matched elements.
 * addViewOnScreen and the collection-item methods keep the tree in step with views added later or
 * rows that scroll in and out. All state lives in one lazily created singleton whose four maps are
 * keyed by interaction path and must be updated together.
 */
package com.quatato;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.quatato.connectivity.entitys.Captures;
import com.quatato.connectivity.entitys.Trackers;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.highlight.ActionBarFinder;
import com.quatato.highlight.listeners.OneBaseListener;
import com.quatato.highlight.listeners.OneListenerFactory;
import com.quatato.scrollhandlers.ListScrollHandlerInternal;
import com.quatato.scrollhandlers.RecyclerViewElementsHandler;
import com.quatato.utils.ElementItem;
import com.quatato.utils.ElementPathHelper;
import com.quatato.utils.PathUtils;
import com.quatato.utils.QuatatoLogger;
import com.quatato.utils.WidgetTypeResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Callers reach the shared registry through getInstance; the constructor is private, so no second
 * registry can hold maps that diverge from this one.
 */
public class OneInteractionElementsPath {

    private static final boolean DEBUG = false;

    /**
     * Set lazily by getInstance and never reset; clear() empties the maps but keeps this instance.
     */
    private static OneInteractionElementsPath interactionElementsPath = null;
    /**
     * Root ElementItem for each interaction path, whose own path equals the interaction path;
     * removeInteraction compares its view with the caller's view before dropping the interaction.
     */
    private ArrayMap<String, ElementItem> interactionsElements = new ArrayMap<>();
    /**
     * Per interaction path, every parsed element keyed by its full path string; tracker and
     * capture paths from a response are looked up here, so a key must match exactly what
     * parseElements and the collection parsers generate.
     */
    private ArrayMap<String, ArrayMap<String, ElementItem>> interactionElementsPathMap = new ArrayMap<>();
    /**
     * Per interaction path, the same elements keyed by their View, used by addViewOnScreen to find
     * the element of a parent view; when one view is parsed twice, the later put wins.
     */
    private ArrayMap<String, ArrayMap<View, ElementItem>> interactionElementsViewMap = new ArrayMap<>();
    /**
     * Per interaction path, the scroll-handler injections installed by parseList and
     * parseRecyclerView; removeInteraction disables each one so the wrapped views stop reporting
     * to this registry.
     */
    private ArrayMap<String, HashSet<ToggleInjection>> interactionsToggleInjections = new ArrayMap<>();

    private OneInteractionElementsPath() {
    }

    /**
     * Synchronized so that two threads arriving first at the same time cannot create two
     * instances.
     */
    public static synchronized OneInteractionElementsPath getInstance() {
        if (interactionElementsPath == null) {
            interactionElementsPath = new OneInteractionElementsPath();
        }
        return interactionElementsPath;
    }

    /**
     * Finds the interaction path that governs an activity's content. If the view has none, it
     * follows only the first child at each level, so a path defined on a second or later child is
     * not found. A leaf or an empty group without a path yields the empty string, never null, so
     * callers can call equals on the result.
     */
    private static String getActivityInteractionPath(View view) {
        String interactionPath = InteractionIdHelper.getDefinedInteractionPath(view);
        if (interactionPath == null) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup.getChildCount() > 0) {
                    interactionPath = getActivityInteractionPath(viewGroup.getChildAt(0));
                } else {
                    interactionPath = "";
                }
            } else {
                interactionPath = "";
            }
        }
        return interactionPath;
    }

    /**
     * A null activity gives false; otherwise the content root's resolved path must equal
     * interactionPath exactly.
     */
    public static boolean isActivityInteraction(Activity activity, String interactionPath) {
        if (activity != null) {
            View activityView = activity.findViewById(android.R.id.content);
            String activityInteractionPath = getActivityInteractionPath(activityView);
            if (activityInteractionPath.equals(interactionPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check against whatever activity One currently reports as on screen.
     */
    public static boolean isActivityInteraction(String interactionPath) {
        return isActivityInteraction(One.getInstance().getOnScreenActivity(), interactionPath);
    }

    /**
     * A null view leaves every map untouched. The three containers are registered before parsing
     * because parseList and parseRecyclerView look up the toggle-injection set by path while they
     * parse; an existing entry for the same path is replaced, not merged. The action bar is looked
     * up and parsed separately, and only for the interaction that owns the activity's content.
     */
    void addInteraction(String interactionPath, View interactionView) {
        if (interactionView != null) {
            ArrayMap<String, ElementItem> elementsPathArray = new ArrayMap<>();
            ArrayMap<View, ElementItem> elementsViewArray = new ArrayMap<>();

            interactionElementsPathMap.put(interactionPath, elementsPathArray);
            interactionElementsViewMap.put(interactionPath, elementsViewArray);
            interactionsToggleInjections.put(interactionPath, new HashSet<ToggleInjection>());

            // Fills both maps and stores the root element in interactionsElements, which
            // linkActionBarToInteractionView reads next.
            parseInteractionElements(interactionPath, interactionView, elementsPathArray, elementsViewArray);

            if (isActivityInteraction(interactionPath)) {
                linkActionBarToInteractionView(interactionPath, interactionView, elementsPathArray, elementsViewArray);
            }
        }
    }

    /**
     * Parses the action bar as an extra subtree under the interaction's root element, so its
     * elements share the interaction's path and view maps, and keeps a direct reference to it on
     * the root. Nothing happens when no action bar is found.
     */
    private void linkActionBarToInteractionView(String interactionPath, View interactionView, ArrayMap<String, ElementItem> elementsPathArray, ArrayMap<View, ElementItem> elementsViewArray) {
        View actionBar = ActionBarFinder.findActionBar(One.getInstance().getOnScreenActivity(), interactionView);
        if (actionBar != null) {
            // Present because addInteraction ran parseInteractionElements first.
            ElementItem interactionElement = this.interactionsElements.get(interactionPath);
            ElementItem actionBarElement = parseElements(interactionPath, interactionElement, actionBar, elementsPathArray, elementsViewArray, false);
            interactionElement.setActionBarElement(actionBarElement);
        }
    }

    /**
     * Package-level entry that records the root element in this registry's own map.
     */
    ArrayMap<String, ElementItem> parseInteractionElements(String interactionPath, View interactionView, ArrayMap<String, ElementItem> elementsPathArray, ArrayMap<View, ElementItem> elementsViewArray) {
        return parseInteractionElements(interactionPath, interactionView, elementsPathArray, elementsViewArray, this.interactionsElements);
    }

    /**
     * Creates the root element, whose path and interaction name both equal interactionPath, and
     * records it in the caller's map. When the caller passed a different map, the root is mirrored
     * into this registry too, so getInteractionElementItem still finds it. The interaction view is
     * then parsed as a child of that root, so its element's path is interactionPath plus '/' plus
     * the view's id or name, and the root element itself enters neither elements map. Returns the
     * same path map that was passed in, now filled.
     */
    public ArrayMap<String, ElementItem> parseInteractionElements(String interactionPath, View interactionView, ArrayMap<String, ElementItem> elementsPathArray, ArrayMap<View, ElementItem> elementsViewArray, ArrayMap<String, ElementItem> interactionsElements) {
        ElementItem interactionElement = new ElementItem(interactionView, interactionPath, interactionPath);
        interactionElement.setViewInformation(ElementPathHelper.getViewInformation(interactionView.getClass().getSimpleName()));

        interactionsElements.put(interactionPath, interactionElement);
        if (this.interactionsElements != interactionsElements) {
            this.interactionsElements.put(interactionPath, interactionElement);
        }

        parseElements(interactionPath, interactionElement, interactionView, elementsPathArray, elementsViewArray, false);
        return elementsPathArray;
    }

    /**
     * Recursively turns containerView into an ElementItem under parentElement, adds it to both
     * maps and returns it, or returns null when the view is skipped. recursiveCall is true for
     * descendants: a descendant that defines its own interaction path belongs to that other
     * interaction and is not entered, while the top call may start on such a view. Ignored views
     * are skipped with their whole subtree at any depth. A null parentElement makes the element's
     * path the interaction path itself.
     */
    public ElementItem parseElements(String interactionPath, ElementItem parentElement, View containerView, ArrayMap<String, ElementItem> elementsPathArray, @NonNull ArrayMap<View, ElementItem> elementsViewArray, boolean recursiveCall) {
        ElementItem currentElement = null;
        if (recursiveCall && InteractionIdHelper.getDefinedInteractionPath(containerView) != null) {
            return currentElement;
        } else if (InteractionIdHelper.isInteractionViewIgnored(containerView)) {
            return currentElement;
        }

        // Container types with their own parsers are tested in this order, with AdapterView first;
        // the scrolling tab container is recognised by a class-name suffix rather than by
        // instanceof.
        if (containerView instanceof ViewGroup) {
            if (containerView instanceof AdapterView) {
                currentElement = parseList(interactionPath, parentElement, (AdapterView) containerView, elementsPathArray, elementsViewArray, true);
            } else if (containerView instanceof TabWidget) {
                currentElement = parseTabs(interactionPath, parentElement, (TabWidget) containerView, elementsPathArray, elementsViewArray);
            } else if (containerView instanceof RecyclerView) {
                currentElement = parseRecyclerView(interactionPath, parentElement, (RecyclerView) containerView, elementsPathArray, elementsViewArray, true);
            } else if (containerView.getClass().getName().endsWith("internal.widget.ScrollingTabContainerView")) {
                currentElement = parseScrollingTabContainerView(interactionPath, parentElement, (ViewGroup) containerView, elementsPathArray, elementsViewArray);
            } else {
                // Generic groups are named by resource id, falling back to a name derived from the
                // class; unlike leaf views, group paths get no counter suffix.
                ViewGroup viewGroup = (ViewGroup) containerView;
                String viewName = ElementPathHelper.getId(containerView);
                if (viewName.equals("")) {
                    viewName = ElementPathHelper.getViewName(containerView.getClass().getName());
                }
                currentElement = new ElementItem(containerView, null, interactionPath);
                currentElement.setViewInformation(ElementPathHelper.getViewInformation(containerView));

                if (parentElement == null) {
                    currentElement.setPath(interactionPath);
                } else {
                    parentElement.addChildElement(currentElement);

                    currentElement.setPath(parentElement.getPath() + "/" + viewName);
                    currentElement.setParentElement(parentElement);
                    // The group flag is inherited, so everything below a list row reports isGroup
                    // as true.
                    currentElement.setGroup(parentElement.isGroup());
                }
                elementsPathArray.put(currentElement.getPath(), currentElement);
                elementsViewArray.put(currentElement.getElementView(), currentElement);

                // Children are parsed in order, which fixes the leaf counters: the first unnamed
                // leaf of a kind under this group gets suffix 0, the next one 1.
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    if (viewName.equals("")) {
                        viewName = ElementPathHelper.getViewName(containerView.getClass().getName());
                    }
                    parseElements(interactionPath, currentElement, viewGroup.getChildAt(i), elementsPathArray, elementsViewArray, true);
                }
            }
        } else {
            currentElement = new ElementItem(containerView, null, interactionPath);
            currentElement.setViewInformation(ElementPathHelper.getViewInformation(containerView));

            if (parentElement == null) {
                currentElement.setPath(interactionPath);
            } else {
                // Leaf paths are made unique against keys already in the path map. Without an id
                // the suffix always appears and starts at 0, giving parent/<name>0, then
                // parent/<name>1; with an id the first leaf keeps parent/<id> bare and later
                // duplicates get <id>0, <id>1 and so on. Because the whole map is checked, a leaf
                // parsed again while its old entry remains takes the next free suffix.
                String viewId = ElementPathHelper.getId(containerView);
                if (viewId.equals("")) {
                    String singleIdName = parentElement.getPath() + "/" + ElementPathHelper.getViewName(containerView.getClass().getName());
                    int counter = 0;
                    while (elementsPathArray.containsKey(singleIdName + counter)) {
                        counter++;
                    }
                    viewId = singleIdName + counter;
                } else {
                    String idName = parentElement.getPath() + "/" + viewId;
                    int counter = 0;
                    String counterStr = "";
                    while (elementsPathArray.containsKey(idName + counterStr)) {
                        counterStr = Integer.toString(counter);
                        counter++;
                    }
                    viewId = idName + counterStr;
                }
                currentElement.setPath(viewId);

                parentElement.addChildElement(currentElement);
                QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL, "Interaction " + interactionPath + " has element:" + viewId);

                currentElement.setParentElement(parentElement);
                currentElement.setGroup(parentElement.isGroup());
            }

            elementsPathArray.put(currentElement.getPath(), currentElement);
            if (elementsViewArray != null) {
                elementsViewArray.put(currentElement.getElementView(), currentElement);
            }
        }

        return currentElement;
    }

    /**
     * True if any leaf under the view is marked for load tracking, tap tracking or capture. Groups
     * are judged only through their descendants, so an empty group or a null view gives false even
     * when the group's own view information is marked.
     */
    private static boolean viewContainsTrackableElements(View containerView) {
        if (containerView != null) {
            if (containerView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) containerView;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    if (viewContainsTrackableElements(viewGroup.getChildAt(i))) {
                        return true;
                    }
                }
            } else {
                ElementPathHelper.ViewInformation viewInformation = ElementPathHelper.getViewInformation(containerView);
                return viewInformation.isTrackingOnLoad() || viewInformation.isTrackingOnTap() || viewInformation.hasCapture();
            }
        }
        return false;
    }

    /**
     * Checks the view tree first and, for the activity-level interaction only, the action bar as
     * well, matching where addInteraction looks for elements.
     */
    public static boolean interactionContainsTrackableElements(String interactionPath, View interactionView) {
        if (interactionView != null) {
            if (viewContainsTrackableElements(interactionView)) {
                return true;
            } else if (isActivityInteraction(interactionPath)) {
                View actionBarView = ActionBarFinder.findActionBar(One.getInstance().getOnScreenActivity(), interactionView);
                return viewContainsTrackableElements(actionBarView);
            }
        }
        return false;
    }

    /**
     * The container element gets a path like any other group; the method then descends through
     * wrapper groups until the first child is a tab view. Each tab becomes an element named from
     * the tab-view class plus its child index, and the tab's own children are parsed beneath it.
     */
    private ElementItem parseScrollingTabContainerView(String interactionPath, ElementItem parentElement, ViewGroup scrollingTabContainerView, ArrayMap<String, ElementItem> elementsPathArray, ArrayMap<View, ElementItem> elementsViewArray) {
        ElementItem tabWidgetElement;
        String tabWidgetId = ElementPathHelper.getId(scrollingTabContainerView);
        if (tabWidgetId.equals("")) {
            tabWidgetId = ElementPathHelper.getViewName(scrollingTabContainerView.getClass().getName());
        }
        tabWidgetElement = new ElementItem(scrollingTabContainerView, null, interactionPath);
        tabWidgetElement.setViewInformation(ElementPathHelper.getViewInformation(scrollingTabContainerView));

        if (parentElement == null) {
            tabWidgetElement.setPath(interactionPath);
        } else {
            tabWidgetElement.setPath(parentElement.getPath() + "/" + tabWidgetId);
            parentElement.addChildElement(tabWidgetElement);
            tabWidgetElement.setParentElement(parentElement);
        }

        elementsPathArray.put(tabWidgetElement.getPath(), tabWidgetElement);
        elementsViewArray.put(tabWidgetElement.getElementView(), tabWidgetElement);

        // An empty container has no first child to inspect, so it is returned as a bare element.
        if (scrollingTabContainerView.getChildCount() == 0) {
            return tabWidgetElement;
        }

        // Each pass moves to the first child that is a ViewGroup. If no child is a ViewGroup the
        // variable does not change, the hash code matches, and the loop stops instead of spinning
        // forever.
        while (!scrollingTabContainerView.getChildAt(0).getClass().getName().contains("ScrollingTabContainerView$TabView")) {
            int previousHashCode = scrollingTabContainerView.hashCode();
            for (int i = 0; i < scrollingTabContainerView.getChildCount(); i++) {
                if (scrollingTabContainerView.getChildAt(i) instanceof ViewGroup) {
                    scrollingTabContainerView = (ViewGroup) scrollingTabContainerView.getChildAt(i);
                    break;
                }
            }
            if (previousHashCode == scrollingTabContainerView.hashCode()) {
                break;
            }
        }

        // The index i counts every child, so a non-tab child between tabs leaves a gap in the
        // numbering: tabs at children 0 and 2 get suffixes 0 and 2.
        for (int i = 0; i < scrollingTabContainerView.getChildCount(); i++) {
            View currentTabView = scrollingTabContainerView.getChildAt(i);
            if (currentTabView.getClass().getName().contains("ScrollingTabContainerView$TabView")) {
                ElementItem currentTabItem = new ElementItem(currentTabView, tabWidgetElement.getPath() + "/" + ElementPathHelper.getViewName("ScrollingTabContainerView$TabView") + i, interactionPath);
                currentTabItem.setViewInformation(ElementPathHelper.getViewInformation("ScrollingTabContainerView$TabView"));

                tabWidgetElement.addChildElement(currentTabItem);
                currentTabItem.setParentElement(tabWidgetElement);

                elementsPathArray.put(currentTabItem.getPath(), currentTabItem);
                elementsViewArray.put(currentTabItem.getElementView(), currentTabItem);

                if (currentTabView instanceof ViewGroup) {
                    ViewGroup currentTabViewGroup = (ViewGroup) currentTabView;
                    for (int j = 0; j < currentTabViewGroup.getChildCount(); j++) {
                        parseElements(interactionPath, currentTabItem, currentTabViewGroup.getChildAt(j), elementsPathArray, elementsViewArray, true);
                    }
                }
            }
        }

        return tabWidgetElement;
    }

    /**
     * Every child of the TabWidget becomes a tab item at path tabWidget/<TabItem name><index>,
     * whatever its type. The tab view is then parsed again through parseElements under that item,
     * which gives a second element for the same view; that element's put into the view map comes
     * later and so replaces the tab item there, while the path map keeps both.
     */
    private ElementItem parseTabs(String interactionPath, ElementItem parentElement, TabWidget tabView, ArrayMap<String, ElementItem> elementsPathArray, ArrayMap<View, ElementItem> elementsViewArray) {
        ElementItem tabWidgetElement;
        String tabWidgetId = ElementPathHelper.getId(tabView);
        if (tabWidgetId.equals("")) {
            tabWidgetId = ElementPathHelper.getViewName(tabView.getClass().getName());
        }
        tabWidgetElement = new ElementItem(tabView, null, interactionPath);
        tabWidgetElement.setViewInformation(ElementPathHelper.getViewInformation(tabView));

        if (parentElement == null) {
            tabWidgetElement.setPath(interactionPath);
        } else {
            tabWidgetElement.setPath(parentElement.getPath() + "/" + tabWidgetId);
            parentElement.addChildElement(tabWidgetElement);
            tabWidgetElement.setParentElement(parentElement);
        }

        elementsPathArray.put(tabWidgetElement.getPath(), tabWidgetElement);
        elementsViewArray.put(tabWidgetElement.getElementView(), tabWidgetElement);

        for (int i = 0; i < tabView.getChildCount(); i++) {
            View currentTabView = tabView.getChildAt(i);
            ElementItem currentTabItem = new ElementItem(currentTabView, tabWidgetElement.getPath() + "/" + ElementPathHelper.getViewName("TabItem") + i, interactionPath);
            currentTabItem.setViewInformation(ElementPathHelper.getViewInformation("TabItem"));

            tabWidgetElement.addChildElement(currentTabItem);
            currentTabItem.setParentElement(tabWidgetElement);

            elementsPathArray.put(currentTabItem.getPath(), currentTabItem);
            elementsViewArray.put(currentTabItem.getElementView(), currentTabItem);

            parseElements(interactionPath, currentTabItem, currentTabView, elementsPathArray, elementsViewArray, true);
        }

        return tabWidgetElement;
    }

    /**
     * Builds the element for a list, grid or spinner, plus one row element for each row view that
     * is currently attached. injectScrollListener decides whether a scroll wrapper is installed;
     * parseElements always passes true.
     */
    private ElementItem parseList(String interactionPath, ElementItem parentElement, AdapterView adapterView, ArrayMap<String, ElementItem> elementsPathArray, ArrayMap<View, ElementItem> elementsViewArray, boolean injectScrollListener) {
        // A zero-distance smooth scroll stops any fling in progress, so the children read below
        // keep their positions while their indexes are assigned.
        if (adapterView instanceof AbsListView) {
            ((AbsListView) adapterView).smoothScrollBy(0, 0);
        }

        ElementItem collectionViewElement;
        String viewId = ElementPathHelper.getId(adapterView);
        if (viewId.equals("")) {
            viewId = ElementPathHelper.getViewName(adapterView.getClass().getName());
        }
        collectionViewElement = new ElementItem(adapterView, null, interactionPath);
        collectionViewElement.setViewInformation(ElementPathHelper.getViewInformation(adapterView));

        if (parentElement == null) {
            collectionViewElement.setPath(interactionPath);
        } else {
            collectionViewElement.setPath(parentElement.getPath() + "/" + viewId);
            parentElement.addChildElement(collectionViewElement);
            collectionViewElement.setParentElement(parentElement);
        }

        elementsPathArray.put(collectionViewElement.getPath(), collectionViewElement);
        elementsViewArray.put(collectionViewElement.getElementView(), collectionViewElement);

        // The wrapper is enabled at once and added to the path's injection set so
        // removeInteraction can disable it later; adding is skipped when no set exists for the
        // path.
        if (adapterView instanceof AbsListView && injectScrollListener) {
            ToggleInjection toggleInjection = ListScrollHandlerInternal.wrap((AbsListView) adapterView, this, interactionPath, collectionViewElement, elementsPathArray);
            if (toggleInjection != null) {
                toggleInjection.enable();
                HashSet<ToggleInjection> injections = interactionsToggleInjections.get(interactionPath);
                if (injections != null) {
                    injections.add(toggleInjection);
                }
            }
        }

        // Group and child rows share one index sequence; children of collapsed groups still take up indexes
        if ((adapterView instanceof ExpandableListView)) {
            // Without an adapter there are no rows to index, and null is returned even though the
            // collection element is already in both maps.
            ExpandableListAdapter adapter = ((ExpandableListView) adapterView).getExpandableListAdapter();
            if (adapter == null) {
                return null;
            }

            // currentIndex is the row number used in paths, and currentPosition is the index among
            // attached child views. Example: group 0 collapsed with 3 children and group 1
            // expanded with 2. Group 0 gets index 0 and child view 0, group 1 gets index 4 and
            // child view 1, and its children get indexes 5 and 6 with child views 2 and 3.
            int currentIndex = 0;
            int currentPosition = 0;

            for (int groupId = 0; groupId < adapter.getGroupCount(); groupId++) {
                View listItemGroupView = adapterView.getChildAt(currentPosition);
                parseNewCollectionViewItem(collectionViewElement, interactionPath, listItemGroupView, currentIndex, elementsPathArray, elementsViewArray);
                currentIndex++;
                currentPosition++;

                if (((ExpandableListView) adapterView).isGroupExpanded(groupId)) {
                    for (int childrenId = 0; childrenId < adapter.getChildrenCount(groupId); childrenId++) {
                        View listItemView = adapterView.getChildAt(currentPosition);
                        parseNewCollectionViewItem(collectionViewElement, interactionPath, listItemView, currentIndex, elementsPathArray, elementsViewArray);
                        currentIndex++;
                        currentPosition++;
                    }
                } else {
                    currentIndex += adapter.getChildrenCount(groupId);
                }
            }
        } else {
            // Spinner rows are indexed by adapter position directly. getChildAt returns null past
            // the last attached child, and parseNewCollectionViewItem skips null views, so only
            // attached rows get elements.
            if (adapterView instanceof AbsSpinner) {
                SpinnerAdapter spinnerAdapter = ((AbsSpinner) adapterView).getAdapter();
                if (spinnerAdapter == null) {
                    return null;
                }

                for (int itemPositionInList = 0; itemPositionInList < spinnerAdapter.getCount(); itemPositionInList++) {
                    View spinnerItemView = adapterView.getChildAt(itemPositionInList);
                    parseNewCollectionViewItem(collectionViewElement, interactionPath, spinnerItemView, itemPositionInList, elementsPathArray, elementsViewArray);
                }
            } else {
                // The loop runs over the adapter count but reads child views, so indexes past the
                // attached children yield null and are skipped. Each attached child's index is
                // offset by the first visible position: first visible position 7 with three
                // attached rows gives indexes 7, 8 and 9.
                int firstVisiblePosition = adapterView.getFirstVisiblePosition();
                int startIndex = 0;
                int finalIndex = adapterView.getCount() - 1;

                for (int itemPositionInList = startIndex; itemPositionInList <= finalIndex; itemPositionInList++) {
                    View abstractListItemView = adapterView.getChildAt(itemPositionInList);
                    parseNewCollectionViewItem(collectionViewElement, interactionPath, abstractListItemView, itemPositionInList + firstVisiblePosition, elementsPathArray, elementsViewArray);
                }
            }
        }

        return collectionViewElement;
    }

    /**
     * Used when a row is added to a collection that was already parsed. For each tracker in the
     * interaction's cached response, it finds the first element in the row's subtree whose path
     * fully matches the tracker pattern. A match on the row itself only marks it as in interaction
     * context, just as prepareForSetTrackingPointListener puts row listeners on the parent; a
     * deeper match gets a listener when its view information asks for tap tracking. Nothing
     * happens without a cached response or trackers.
     */
    public void handleElementItemTrackingPointsOnAdd(ElementItem listItemElement, ArrayMap<String, ElementItem> elementsPathArray) {
        if (listItemElement != null) {
            BaseResponse response = OneInternalProvider.provideCachedResponseForInteraction(listItemElement.getInteractionName());

            if (response != null) {
                Trackers[] trackers = response.getTrackers();
                if (trackers != null && trackers.length != 0) {

                    ElementItem currentElement;
                    for (Trackers tracker : trackers) {
                        currentElement = findMatchingElement(tracker.getPattern(), listItemElement);
                        if (currentElement != null) {
                            if (currentElement == listItemElement) {
                                currentElement.setInInteractionContext(true);
                            } else {
                                setTrackingPointListener(currentElement);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the element for one row at collection/<LI name><index>, flags it as a group so its
     * descendants inherit that flag, and parses the row's content beneath it. A null view returns
     * null and changes nothing. When no view map is passed, the interaction's stored map is used;
     * if none exists, the row enters only the path map and its content is not parsed.
     */
    public ElementItem parseNewCollectionViewItem(ElementItem collectionViewElement, String interactionPath, View collectionItemView, int index, ArrayMap<String, ElementItem> elementsPathArray, ArrayMap<View, ElementItem> elementsViewArray) {
        ElementItem listItemElement = null;
        if (collectionItemView != null) {
            listItemElement = new ElementItem(collectionItemView, collectionViewElement.getPath() + "/" + ElementPathHelper.getViewName("LI") + index, interactionPath);
            listItemElement.setGroup(true);
            listItemElement.setViewInformation(ElementPathHelper.getViewInformation("ListItem"));

            collectionViewElement.addChildElement(listItemElement);
            listItemElement.setParentElement(collectionViewElement);

            elementsPathArray.put(listItemElement.getPath(), listItemElement);
            if (elementsViewArray == null) {
                elementsViewArray = interactionElementsViewMap.get(collectionViewElement.getInteractionName());
            }
            if (elementsViewArray != null) {
                elementsViewArray.put(listItemElement.getElementView(), listItemElement);

                // A direct child exactly as large as the row is marked so a tracker on it can be
                // moved up to the row. A row that is itself a leaf is parsed as its own child
                // element, and that element is always marked.
                if (collectionItemView instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) collectionItemView;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View childView = viewGroup.getChildAt(i);
                        ElementItem elementItem = parseElements(interactionPath, listItemElement, childView, elementsPathArray, elementsViewArray, true);
                        if (isViewsSizeEqual(childView, collectionItemView) && elementItem != null) {
                            elementItem.setCanAddListItemTrackingPoint(true);
                        }
                    }
                } else {
                    ElementItem elementItem = parseElements(interactionPath, listItemElement, collectionItemView, elementsPathArray, elementsViewArray, true);
                    if (elementItem != null) {
                        elementItem.setCanAddListItemTrackingPoint(true);
                    }
                }
            }
        }
        return listItemElement;
    }

    /**
     * Reverses parseNewCollectionViewItem for a row leaving the screen. It ejects tracking points
     * from every view in the row's subtree and removes the descendants from both stored maps. It
     * then removes the row from the given path map, from its collection's children and from the
     * stored view map, and returns the removed element.
     */
    public ElementItem removeCollectionViewItem(@NonNull ElementItem collectionViewElement, @NonNull ElementItem collectionItemElement, @NonNull String interactionPath, @NonNull ArrayMap<String, ElementItem> elementsPathArray) {

        removeTrackingPointsFromItemTree(collectionItemElement);

        if (collectionItemElement != null) {
            ArrayMap<View, ElementItem> elementsViewArray = interactionElementsViewMap.get(collectionItemElement.getInteractionName());
            removeSubTree(collectionItemElement);
            elementsPathArray.remove(collectionItemElement.getPath());
            collectionViewElement.removeChild(collectionItemElement);
            if (elementsViewArray != null) {
                elementsViewArray.remove(collectionItemElement.getElementView());
            }

            QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL, "Interaction " + interactionPath + " element removed: " + collectionItemElement.getPath());
        }

        return collectionItemElement;
    }

    /**
     * Remove tracking points from items, recursively
     *
     * @param listItemElement
     */
    private void removeTrackingPointsFromItemTree(ElementItem listItemElement) {

        // An element whose view is null ends the walk for its whole subtree.
        if (listItemElement != null && listItemElement.getElementView() != null) {
            OneBaseListener.ejectTrackingPoint(listItemElement.getElementView());
            for (int i = 0; i < listItemElement.getChildren().size(); i++) {
                removeTrackingPointsFromItemTree(listItemElement.getChildByPosition(i));
            }
        }
    }

    @Nullable
    public ElementItem findCollectionViewChildElement(ElementItem collectionViewElement, int index, ArrayMap<String, ElementItem> elementsPathArray) {
        // Rebuilds the row path exactly as parseNewCollectionViewItem names rows, so the two
        // formats must change together; returns null when that row has not been parsed.
        String listItemPath = collectionViewElement.getPath() + "/" + ElementPathHelper.getViewName("LI") + index;
        return elementsPathArray.get(listItemPath);
    }

    /**
     * Same steps as parseList, for a RecyclerView, which is not an AdapterView. Only attached
     * children are parsed, and each child index is offset by the adapter position of the first
     * attached child, so if child 0 shows adapter item 12, the rows get indexes 12, 13 and so on.
     * The scroll handler installed here is enabled and registered so it can be disabled later.
     */
    private ElementItem parseRecyclerView(String interactionPath, ElementItem parentElement, RecyclerView recyclerView, ArrayMap<String, ElementItem> elementsPathArray, ArrayMap<View, ElementItem> elementsViewArray, boolean injectScrollListener) {
        recyclerView.smoothScrollBy(0, 0);

        ElementItem collectionViewElement;
        String viewId = ElementPathHelper.getId(recyclerView);
        if (viewId.equals("")) {
            viewId = ElementPathHelper.getViewName(recyclerView.getClass().getName());
        }
        collectionViewElement = new ElementItem(recyclerView, null, interactionPath);
        collectionViewElement.setViewInformation(ElementPathHelper.getViewInformation(recyclerView));

        if (parentElement == null) {
            collectionViewElement.setPath(interactionPath);
        } else {
            collectionViewElement.setPath(parentElement.getPath() + "/" + viewId);
            parentElement.addChildElement(collectionViewElement);
            collectionViewElement.setParentElement(parentElement);
        }

        elementsPathArray.put(collectionViewElement.getPath(), collectionViewElement);
        elementsViewArray.put(collectionViewElement.getElementView(), collectionViewElement);
        if (injectScrollListener) {
            RecyclerViewElementsHandler toggleInjection = RecyclerViewElementsHandler.set(recyclerView, interactionPath, this);
            toggleInjection.enable();
            HashSet<ToggleInjection> injections = interactionsToggleInjections.get(interactionPath);
            if (injections != null) {
                injections.add(toggleInjection);
            }
        }

        int startIndex = 0;
        int firstVisiblePosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(startIndex));
        int finalIndex = recyclerView.getChildCount() - 1;

        for (int itemPositionInList = startIndex; itemPositionInList <= finalIndex; itemPositionInList++) {
            View abstractListItemView = recyclerView.getChildAt(itemPositionInList);
            parseNewCollectionViewItem(collectionViewElement, interactionPath, abstractListItemView, itemPositionInList + firstVisiblePosition, elementsPathArray, elementsViewArray);
        }
        return collectionViewElement;
    }

    /**
     * Does nothing unless the stored root element wraps this very view instance, so a remove for a
     * view already replaced under the same path leaves the newer registration in place. All
     * injections for the path are disabled before the maps drop it.
     */
    public void removeInteraction(String interactionPath, View interactionView) {
        if (interactionsElements.containsKey(interactionPath)) {
            ElementItem interactionElement = interactionsElements.get(interactionPath);
            if (interactionElement.getElementView() == interactionView) {
                interactionElementsPathMap.remove(interactionPath);
                interactionElementsViewMap.remove(interactionPath);
                HashSet<ToggleInjection> toggleInjections = interactionsToggleInjections.remove(interactionPath);
                if (toggleInjections != null) {
                    for (ToggleInjection toggleInjection : toggleInjections) {
                        toggleInjection.disable();
                    }
                }
                interactionsElements.remove(interactionPath);
            }
        }
    }

    /**
     * Empties the element maps for every interaction at once.
     */
    public void clear() {
        interactionElementsPathMap.clear();
        interactionElementsViewMap.clear();
        interactionsElements.clear();
    }

    /**
     * Counts interactions that still have a path map, which addInteraction creates and
     * removeInteraction drops.
     */
    int getInteractionCountOnScreen() {
        return interactionElementsPathMap.size();
    }

    @Nullable
    public ArrayMap<String, ElementItem> getPathElementItemMapping(String interactionPath) {
        return interactionElementsPathMap.get(interactionPath);
    }

    @Nullable
    public ElementItem getInteractionElementItem(String interactionPath) {
        return interactionsElements.get(interactionPath);
    }

    @Nullable
    public ArrayMap<View, ElementItem> getViewElementItemMapping(String interactionPath) {
        return interactionElementsViewMap.get(interactionPath);
    }

    /**
     * Null when either the interaction or the element path is unknown.
     */
    public ElementItem getElementByPath(String interactionPath, String elementPath) {
        return interactionElementsPathMap.get(interactionPath) != null ? interactionElementsPathMap.get(interactionPath).get(elementPath) : null;
    }

    /**
     * A shallow copy: the new map can change without touching the registry, but its values are the
     * same ElementItem objects.
     */
    public Map<String, ElementItem> getCopyElementsPath(String interactionPath) {
        Map<String, ElementItem> copyMap = new ArrayMap<>();
        copyMap.putAll(interactionElementsPathMap.get(interactionPath));
        return copyMap;
    }

    /**
     * Applies a response to an interaction. The interaction is first removed and re-added with its
     * same root view, so the tree is rebuilt from the current views and the old scroll injections
     * are replaced by new ones; listeners then go on elements of the fresh maps. Captures are
     * processed before trackers. Nothing happens for a null response or path, or for an
     * interaction that is not on screen.
     */
    void injectTrackers(String interactionPath, BaseResponse response) {
        if (response == null || interactionPath == null || !interactionElementsPathMap.containsKey(interactionPath)) {
            return;
        }

        // Read before removal because removeInteraction drops it from interactionsElements.
        ElementItem nodeElement = getInteractionElementItem(interactionPath);

        removeInteraction(nodeElement.getInteractionName(), nodeElement.getElementView());
        addInteraction(nodeElement.getInteractionName(), nodeElement.getElementView());

        ElementItem currentElement;
        Trackers[] trackersArray = response.getTrackers();
        Captures[] capturesArray = response.getCaptures();
        // Fetched after re-adding, since addInteraction put a new map under the path.
        Map<String, ElementItem> pathMap = getPathElementItemMapping(interactionPath);

        if (pathMap == null) {
            return;
        }

        if (capturesArray != null && capturesArray.length != 0) {

            // A set, so a collection reached from several captures gets a single listener.
            Set<ElementItem> capturesBasedInteractionListenersToInject = new HashSet<>();

            for (int i = 0, capturesLength = capturesArray.length; i < capturesLength; i++) {
                ElementItem elementItem = null;
                Captures capture = capturesArray[i];
                String captureElementPath = capture.getPath();
                // A repeating capture names a row-level path, so only its parent collection path
                // is looked up.
                if (capture.isRepeating()) {
                    String extractedPath = PathUtils.extractParentCollectionViewPath(captureElementPath);
                    elementItem = pathMap.get(extractedPath);
                } else {
                    elementItem = pathMap.get(capturesArray[i].getPath());
                }

                // A button gets its listener on its own element. Anything else walks up its
                // ancestors to the nearest element whose short name is LV, GV or RV, and that
                // element is queued; an element with no such ancestor is dropped.
                if (elementItem != null && WidgetTypeResolver.isViewButton(elementItem.getElementView())) {
                    OneListenerFactory.setTrackedListener(elementItem, One.getInstance().getOnScreenActivity());
                } else {
                    while (elementItem != null) {
                        ElementPathHelper.ViewInformation viewInformation = elementItem.getViewInformation();
                        if (viewInformation != null
                                && (viewInformation.getShortName().equals("LV")
                                || viewInformation.getShortName().equals("GV")
                                || viewInformation.getShortName().equals("RV"))) {

                            capturesBasedInteractionListenersToInject.add(elementItem);
                            break;
                        }
                        elementItem = elementItem.getParentElement();
                    }
                }
            }

            for (ElementItem elementItem : capturesBasedInteractionListenersToInject) {
                setOneViewTouchController(elementItem);
            }
        }

        // Without trackers, the capture listeners above are the only result.
        if (trackersArray == null || trackersArray.length == 0) {
            return;
        }

        for (int i = 0; i < trackersArray.length; i++) {
            // A repeating tracker applies to every row: each child of the collection adds at most
            // its first element that matches the tracker pattern, and each match is marked in
            // context before a listener is chosen. A non-repeating tracker must match a stored
            // path exactly.
            if (trackersArray[i].isRepeating()) {
                String parentCollectionViewPath = PathUtils.extractParentCollectionViewPath(trackersArray[i].getPath());
                ElementItem collectionElementItem = pathMap.get(parentCollectionViewPath);
                if (collectionElementItem != null) {
                    ArrayList<ElementItem> repeatingItems = new ArrayList<>();
                    repeatingItems = findMatchingRepeatingElements(trackersArray[i].getPattern(), collectionElementItem, repeatingItems);
                    ElementItem element;
                    for (int j = 0; j < repeatingItems.size(); j++) {
                        element = repeatingItems.get(j);
                        element.setInInteractionContext(true);
                        prepareForSetTrackingPointListener(element, capturesArray, trackersArray[i]);
                    }
                }
            } else {
                if (pathMap.containsKey(trackersArray[i].getPath())) {
                    currentElement = pathMap.get(trackersArray[i].getPath());
                    currentElement.setInInteractionContext(true);
                    prepareForSetTrackingPointListener(currentElement, capturesArray, trackersArray[i]);
                }
            }
        }
    }

    /**
     * Depth-first, pre-order search: the element is tested before its children and the first
     * full-path match wins, so when a row and one of its descendants both match, the row is
     * returned.
     */
    @Nullable
    public static ElementItem findMatchingElement(Pattern pattern, ElementItem elementItem) {
        Matcher matcher = pattern.matcher(elementItem.getPath());
        if (matcher.matches()) {
            return elementItem;
        } else {
            for (int i = 0; i < elementItem.getChildren().size(); i++) {
                ElementItem findElementItem = findMatchingElement(pattern, elementItem.getChildren().get(i));
                if (findElementItem != null) {
                    return findElementItem;
                }
            }
        }
        return null;
    }

    /**
     * Appends to the given list and returns it, so callers can pass one list to gather matches
     * across several collections.
     */
    static ArrayList<ElementItem> findMatchingRepeatingElements(Pattern pattern, ElementItem collectionViewElement, ArrayList<ElementItem> items) {
        ArrayList<ElementItem> children = collectionViewElement.getChildren();
        int childrenArraySize = children.size();
        ElementItem foundItem;
        for (int i = 0; i < childrenArraySize; i++) {
            foundItem = findMatchingElement(pattern, children.get(i));
            if (foundItem != null) {
                items.add(foundItem);
            }
        }
        return items;
    }

    /**
     * Undoes tracker listeners for one interaction: each tracker whose path is an exact key in the
     * path map has its element taken out of interaction context and its view's tracking point
     * ejected. Repeating tracker patterns are not expanded here.
     */
    void removeSingleTrackingPointEventListeners(String interactionPath, BaseResponse response) {
        if (response == null || interactionPath == null || !interactionElementsPathMap.containsKey(interactionPath)) {
            return;
        }

        ElementItem currentElement;
        Trackers[] trackersArray = response.getTrackers();

        if (trackersArray == null || trackersArray.length == 0) {
            return;
        }

        Map<String, ElementItem> pathMap = getPathElementItemMapping(interactionPath);
        if (pathMap == null) {
            return;
        }
        for (int i = 0; i < trackersArray.length; i++) {
            if (pathMap.containsKey(trackersArray[i].getPath())) {
                currentElement = pathMap.get(trackersArray[i].getPath());
                currentElement.setInInteractionContext(false);
                OneBaseListener.ejectTrackingPoint(currentElement.getElementView());
            }
        }
    }

    /**
     * Select a suitable view as a candidate for assigning a listener
     */
    private void prepareForSetTrackingPointListener(ElementItem currentElement, Captures[] capturesArray, Trackers trackingPoint) {
        // Row (LI) and AMIV elements never take a listener themselves; it goes on their parent
        // instead.
        if (!currentElement.getViewInformation().getShortName().equals("LI")
                && !currentElement.getViewInformation().getShortName().equals("AMIV")) {

            // A tab item walks up to the nearest TabHost ancestor and gets the listener there; if
            // no TabHost encloses it, no listener is set.
            if (currentElement.getViewInformation().getShortName().equals("TI")) {
                while (!(currentElement.getElementView() instanceof TabHost)) {
                    if (currentElement.getParentElement() != null) {
                        currentElement = currentElement.getParentElement();
                    } else {
                        break;
                    }
                }
                if (currentElement.getElementView() instanceof TabHost) {
                    setTrackingPointListener(currentElement);
                }
            } else if ((currentElement.getElementView() instanceof RadioButton || currentElement.getElementView() instanceof RadioGroup)
                    && capturesArray != null && capturesArray.length > 0) {
                // A radio button or group whose path also appears among the captures gets no
                // tracker listener; with no captures, radios fall through to the later branches.
                boolean isCapture = false;
                for (int j = 0; j < capturesArray.length; j++) {
                    if (capturesArray[j].getPath().equals(currentElement.getPath())) {
                        isCapture = true;
                        break;
                    }
                }
                if (!isCapture) {
                    setTrackingPointListener(currentElement);
                }
            } else if (currentElement.getParentElement() != null
                    && currentElement.getParentElement().getViewInformation().getShortName().equals("LI")
                    && isViewsSizeEqual(currentElement.getElementView(), currentElement.getParentElement().getElementView())) {
                // An element that fills its whole row stands for the row: the row is marked in
                // context, the listener goes on the collection, and the tracker's path is
                // rewritten to the row path, which changes the Trackers object that belongs to the
                // response.
                currentElement.getParentElement().setInInteractionContext(true);
                setTrackingPointListener(currentElement.getParentElement().getParentElement());
                trackingPoint.setPath(currentElement.getParentElement().getPath());
            } else {
                setTrackingPointListener(currentElement);
            }
        } else {
            setTrackingPointListener(currentElement.getParentElement());
        }
    }

    /**
     * Compares laid-out pixel sizes; views that are not yet laid out report 0 by 0 and so match
     * each other.
     */
    private boolean isViewsSizeEqual(View view1, View view2) {
        return view1.getWidth() == view2.getWidth() && view1.getHeight() == view2.getHeight();
    }

    private void setTrackingPointListener(ElementItem elementItem) {
        // Attaches only when the element's view information asks for tap tracking; otherwise the
        // call does nothing.
        if (elementItem.getViewInformation().isTrackingOnTap()) {
            OneListenerFactory.setTrackedListener(elementItem, One.getInstance().getOnScreenActivity());
        }
    }

    private void setOneViewTouchController(ElementItem elementItem) {
        // Unlike setTrackingPointListener, attaches whatever the tap-tracking flag says; used for
        // collections reached through captures.
        OneListenerFactory.setTrackedListener(elementItem, One.getInstance().getOnScreenActivity());
    }

    public boolean isInteractionOnScreen(String interactionName) {
        // An interaction counts as on screen while its path map exists.
        return interactionElementsPathMap.containsKey(interactionName);
    }

    public ArrayList<String> getInteractionsPath() {
        // A snapshot of the root paths; later changes to the registry do not affect the returned
        // list.
        ArrayList<String> interactions = new ArrayList<>();
        for (Map.Entry<String, ElementItem> entry : interactionsElements.entrySet()) {
            interactions.add(entry.getKey());
        }
        return interactions;
    }

    void addViewOnScreen(View parent, View child) {
        // Handles a view added to a parent at runtime. It finds the owning interaction from the
        // nearest ancestor with a defined path, requires the parent to be a parsed element, parses
        // the child beneath it, then applies cached trackers and captures to the new subtree. Any
        // missing link (no interaction, an ignored parent, no maps, or an unparsed parent) leaves
        // the registry unchanged.
        String interactionName = getInteractionNameForView(parent);
        if (interactionName != null && !InteractionIdHelper.isInteractionViewIgnored(parent)
                && interactionElementsPathMap.get(interactionName) != null
                && interactionElementsViewMap.get(interactionName) != null
                ) {
            ElementItem rootElement = interactionElementsViewMap.get(interactionName).get(parent);
            if (rootElement != null) {
                rootElement = findParentForChildView(rootElement, child);
                if (rootElement != null) {
                    buildPathForNewElement(rootElement, child);
                    // Looks up by the child view, so for list and recycler parents, which
                    // buildPathForNewElement skips, this finds only an element already parsed for
                    // that child, if there is one.
                    checkCaptureAndTrackingPointForElement(interactionElementsViewMap.get(interactionName).get(child));
                }
            }
        }
    }

    private String getInteractionNameForView(View view) {
        ViewParent viewParent;
        // Starts with the view itself, then climbs while each parent is a ViewGroup; reaching a
        // parent that is null or not a ViewGroup ends the climb and gives null.
        String interactionName = InteractionIdHelper.getDefinedInteractionPath(view);

        while (interactionName == null && view != null) {
            viewParent = view.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                view = (View) viewParent;
                interactionName = InteractionIdHelper.getDefinedInteractionPath(view);
            } else {
                view = null;
            }
        }
        return interactionName;
    }

    private void buildPathForNewElement(ElementItem rootElement, View child) {
        // AdapterView and RecyclerView parents are skipped, so rows are not added to those here. A
        // TabWidget is rebuilt whole, because its items are numbered by child index and a new tab
        // can shift that numbering. Any other parent parses only the new child, with recursiveCall
        // false, so even a child that carries its own interaction path is entered.
        String interactionName = rootElement.getInteractionName();
        //update element path
        if (!(rootElement.getElementView() instanceof AdapterView)) {
            if (rootElement.getElementView() instanceof TabWidget) {
                removeSubTree(rootElement);
                parseTabs(interactionName, rootElement.getParentElement(), (TabWidget) rootElement.getElementView(), interactionElementsPathMap.get(interactionName), interactionElementsViewMap.get(interactionName));
            } else if (!(rootElement.getElementView() instanceof RecyclerView)) {
                parseElements(interactionName, rootElement, child, interactionElementsPathMap.get(interactionName), interactionElementsViewMap.get(interactionName), false);
            }
        }
    }

    private void removeSubTree(ElementItem nodeElement) {
        // Removes every descendant from both stored maps, then empties the child list; the node
        // itself stays in the maps.
        if (nodeElement != null && nodeElement.getChildren() != null) {
            for (int i = 0; i < nodeElement.getChildren().size(); i++) {
                removeChildren(nodeElement.getChildByPosition(i).getPath(), nodeElement.getInteractionName());
            }
            nodeElement.getChildren().clear();
        }
    }

    private void removeChildren(String elementPath, String interactionPath) {
        // Removes the element at elementPath from both maps and recurses into its children by
        // their paths; a path that is no longer in the map ends that branch, since its element and
        // so its children cannot be found.
        if (interactionElementsPathMap.containsKey(interactionPath)) {
            ElementItem nodeElement = interactionElementsPathMap.get(interactionPath).get(elementPath);
            interactionElementsPathMap.get(interactionPath).remove(elementPath);
            if (nodeElement != null) {
                interactionElementsViewMap.get(interactionPath).remove(nodeElement.getElementView());
                if (nodeElement.getChildren() != null) {
                    for (int i = 0; i < nodeElement.getChildren().size(); i++) {
                        removeChildren(nodeElement.getChildByPosition(i).getPath(), interactionPath);
                    }
                    nodeElement.getChildren().clear();
                }
            }
        }
    }

    private void checkCaptureAndTrackingPointForElement(ElementItem elementItem) {
        // Flattens the new subtree into a local map, so trackers and captures are matched only
        // against the added elements and not the whole interaction. Trackers are matched by exact
        // path, then the captures go to the capture component together with the same map.
        if (elementItem != null) {
            BaseResponse response = OneInternalProvider.provideCachedResponseForInteraction(elementItem.getInteractionName());
            if (response != null && interactionElementsPathMap.containsKey(elementItem.getInteractionName())) {
                Trackers[] trackersArray = response.getTrackers();
                Captures[] capturesArray = response.getCaptures();

                ElementItem currentElement;

                ArrayMap<String, ElementItem> elementItemMap = new ArrayMap<>();
                convertTreeToArrayMap(elementItem, elementItemMap);

                if (trackersArray != null && trackersArray.length > 0) {
                    for (int i = 0; i < trackersArray.length; i++) {
                        if (elementItemMap.containsKey(trackersArray[i].getPath())) {
                            currentElement = elementItemMap.get(trackersArray[i].getPath());
                            if (currentElement != null) {
                                prepareForSetTrackingPointListener(currentElement, capturesArray, trackersArray[i]);
                            }
                        }
                    }
                }

                if (capturesArray != null && capturesArray.length > 0) {
                    ((OneActivityInteractionsImpl) OneInternalProvider.getOneInternal().quatatoContext.getOnScreenInteractions()).getOneCaptures().captureDataFromElementItemsMap(elementItem.getInteractionName(), capturesArray, elementItemMap);
                }
            }
        }
    }

    private void convertTreeToArrayMap(ElementItem nodeElement, ArrayMap<String, ElementItem> elementItemMap) {
        // Pre-order walk keyed by path; when two elements share a path, the later one wins.
        if (nodeElement != null) {
            elementItemMap.put(nodeElement.getPath(), nodeElement);
            for (int i = 0; i < nodeElement.getChildren().size(); i++) {
                convertTreeToArrayMap(nodeElement.getChildren().get(i), elementItemMap);
            }
        }
    }

    private ElementItem findParentForChildView(ElementItem rootElement, View childView) {
        // Returns rootElement when its view is the child's parent. Otherwise it searches deeper
        // but returns the direct child of rootElement on the path to the match, not the matching
        // element itself: with R over A over B, where B's view is the parent, the call returns A.
        // Returns null when no element in the subtree wraps the parent.
        if (!checkParentElementForChildView(rootElement, childView)) {
            for (int i = 0; i < rootElement.getChildren().size(); i++) {
                if (findParentForChildView(rootElement.getChildren().get(i), childView) != null) {
                    return rootElement.getChildren().get(i);
                }
            }
            return null;
        }
        return rootElement;
    }

    private boolean checkParentElementForChildView(ElementItem rootElement, View childView) {
        // View inherits equals from Object, so this matches only the very instance that is the
        // child's current parent.
        return rootElement.getElementView().equals(childView.getParent());
    }
}
