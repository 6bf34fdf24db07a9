/*
 * Draws the design-time highlight overlay for one activity and drives the popover that opens from
 * it. Each pass collects the interaction root views on screen and appends the action bar found for
 * the first activity interaction that has one. It resolves the regions to draw, gives each
 * interaction a border and then walks its element tree, marking elements from the cached tracking
 * points and captures of that interaction. Clicking a border hides the other overlays, draws
 * linked highlights for the parent, children and siblings or for the list group, dims the screen
 * through DimViewHelper and opens the popover through PopoverHelper. Dismissing the popover clears
 * everything and runs a full pass again, so the shared fields (valueY, interactionsArray,
 * interactionsMap, linkedViewsForCurrentElement) only hold state between one drawing pass and the
 * popover handlers that follow it.
 */
package com.quatato.highlight;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.quatato.AdminModeWebCacheAdapter;
import com.quatato.HierarchicalInteractionSorter;
import com.quatato.InteractionIdHelper;
import com.quatato.InteractionsDesignTimeWebCache;
import com.quatato.InteractionsSorter;
import com.quatato.OneInteractionElementsPath;
import com.quatato.OneInternalProvider;
import com.quatato.R;
import com.quatato.connectivity.entitys.Captures;
import com.quatato.connectivity.entitys.TrackingPointData;
import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;
import com.quatato.model.PreviewModeModel;
import com.quatato.popover.PopoverWithSegmentedRadioButton;
import com.quatato.popover.segmented.PopoverTabs;
import com.quatato.utils.ElementItem;
import com.quatato.utils.ElementPathHelper;
import com.quatato.utils.QuatatoLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Works on one activity at a time. Every overlay goes through the HighlightDrawer singleton, so
 * highlightOff must run on the old activity before changeActivity replaces it, or its overlays
 * stay attached.
 */
public class HighlightHelper {
    private Activity activity = null;

    /**
     * Set true as soon as one region is drawn in a pass. A pass that ends with it false calls
     * highlightOff, and interactionContextUpdated redraws only while it is true.
     */
    private boolean isHighlight = false;
    /**
     * Two vertical bounds produced by ActionBarFinder.calculateMinAndMaxY from the sorted
     * interactions. They are passed to every getHighlightView call, and index 1 goes to the
     * popover calls. Each pass assigns a new array and pushes it to both helpers.
     */
    private int[] valueY = new int[2];

    /**
     * Kept from the last showHighlight call so that addView can ask checkPopoverAfterRotation
     * whether an open popover should be moved onto the newly built item with the same path.
     */
    private boolean isRotated = false;

    /**
     * Supplies the current mode. changeActivity uses it to choose between showing the preview
     * border and resetting the highlight state.
     */
    private PreviewModeModel previewModeModel;
    /**
     * Owns the popover window and its state: open flag, dismiss listener, and the element it is
     * attached to.
     */
    private PopoverHelper popoverHelper;
    /**
     * Draws and removes the dim layer shown behind the popover for the selected element.
     */
    private DimViewHelper dimViewHelper;

    // Members for highlighting interaction
    private ArrayList<String> interactionsArray = new ArrayList<>();
    /**
     * Interaction root items keyed by path. processingChangePopoverTab looks entries up by an
     * element's interaction name, so it relies on an interaction's path being equal to that name.
     * interactionsArray above holds the same paths in drawing order, and preparationForShowPopover
     * uses it to keep the interaction borders visible.
     */
    private ArrayMap<String, ElementItem> interactionsMap = new ArrayMap<>();

    /**
     * Views added for the element whose popover is open: linked relatives or group items, plus its
     * "_copy" overlay. It stays null until the first element or group is processed, and
     * dismissHighlightForElement removes and clears it.
     */
    private LinkedList<View> linkedViewsForCurrentElement;
    /**
     * Set while the tree is walked when an item's short name is "NV". After all containers are
     * drawn, its subtree is drawn once more and the field is reset to null.
     */
    private ElementItem navigationDrawer = null;
    /**
     * Same as navigationDrawer for the "FAB" short name. It is redrawn last with empty path lists.
     */
    private ElementItem floatingActionButton = null;
    /**
     * Copy of the context path list that was active when the "NV" item was met. It lets the
     * deferred drawer pass mark context elements after the container loop has finished.
     */
    private ArrayList<String> contextElementsPathForNavigationDrawer = null;

    /**
     * One entry per interaction that has a cached response, each holding its root item and the
     * path lists used to mark its elements. Elements are drawn from these only after all regions
     * have been processed.
     */
    private LinkedList<InteractionElementsContainer> interactionElementsContainers = new LinkedList<>();

    public HighlightHelper(Activity activity) {
        this.activity = activity;

        // Fetched once per helper. Later calls to getMode read the live model rather than a copy
        // taken at this point.
        previewModeModel = OneInternalProvider.provideAdminModeModel();
        popoverHelper = new PopoverHelper();
        dimViewHelper = new DimViewHelper();
    }

    // -----------------------------------------------------------------------
    // External
    // -----------------------------------------------------------------------

    public Map<String,View> getHighlightingViews(){
        // Reads from the HighlightDrawer singleton, so it returns whatever overlays exist at that
        // moment, including those drawn by another helper instance.
        return HighlightDrawer.getInstance().getHighlightingViews();
    }

    public void onActivityDestroyed() {
        // Only the popover is torn down here; overlay views stay until highlightOff or the next
        // pass removes them.
        popoverHelper.onActivityDestroyed();
    }

    Activity getActivity() {
        return activity;
    }

    public void changeActivity(Activity activity) {
        // On the first call activity may still be null, which skips the overlay cleanup.
        if (this.activity != null) {
            highlightOff();
        }
        this.activity = activity;

        // In preview mode only the preview border is shown, posted to the main looper 100 ms later
        // so it runs after this call returns. In any other mode every per-activity flag and bound
        // is reset, and the popover is marked closed.
        if (previewModeModel.getMode() == PreviewModeModel.Mode.PREVIEW) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPreviewHighlight();
                }
            }, 100);
        } else {
            isHighlight = false;
            valueY[0] = 0;
            valueY[1] = 0;
            isRotated = false;
            popoverHelper.setPopoverOpen(false);
        }
        // Runs in both modes, after the mode-specific branch.
        popoverHelper.clearPopover();
    }

    /**
     * Removes every overlay from the current activity and empties the per-pass collections. The
     * drawer context list is emptied rather than nulled, and linkedViewsForCurrentElement is
     * cleared only if it was ever created.
     */
    public void highlightOff() {
        HighlightDrawer.getInstance().removeViews(activity);
        interactionsArray.clear();
        interactionsMap.clear();
        interactionElementsContainers.clear();
        if (linkedViewsForCurrentElement != null) {
            linkedViewsForCurrentElement.clear();
        }
        if (contextElementsPathForNavigationDrawer != null) {
            contextElementsPathForNavigationDrawer.clear();
        }
        isHighlight = false;
    }

    /**
     * Show design time highlighting for interactions on the screen
     * @param isRotated - true if highlight is called after orientation change, otherwise false
     * @param isNewInteractionContext - true if new context for interaction was loaded, otherwise false
     */
    public void showHighlight(boolean isRotated, boolean isNewInteractionContext) {
        // The flag is stored before the pass because addView reads it for every item it draws.
        this.isRotated = isRotated;
        // Old overlays are removed first, so the new pass does not stack on top of them.
        HighlightDrawer.getInstance().removeViews(activity);
        showHighlightInternal();
        // needRerun true makes an open popover run again against the items just rebuilt.
        updatePopover(true);
        // After a new context load the popover also refreshes its content from that context.
        if (isNewInteractionContext) {
            popoverHelper.updatePopoverFromNewContext(activity, dimViewHelper, valueY[1]);
        }
    }

    public void dismissHighlighting() {
        // The popover is dismissed before its overlays are removed.
        popoverHelper.dismissAllowingStateLoss();
        highlightOff();
    }

    public void showPreviewHighlight() {
        HighlightDrawer.getInstance().showPreviewHighlightBorder(activity);
    }

    public void interactionContextUpdated() {
        // Redraws only if something is highlighted now. The popover is refreshed in both cases,
        // with needRerun false so that updatePopoverFromNewContext is used.
        if (isHighlight) {
            highlightOff();
            showHighlightInternal();
        }
        updatePopover(false);
    }

    // -----------------------------------------------------------------------
    // Core Highlight functions
    // -----------------------------------------------------------------------

    private void showHighlightInternal() {
        // Adds HighlightDrawer's transparent view to the activity before any border is drawn.
        HighlightDrawer.getInstance().addTransparentView(activity);

        // This list is extended below with the action bar view, so it must be modifiable.
        List<View> interactionsOnScreen = OneInternalProvider.provideInteractionRootViews();
        View actionBar = null;
        String actionBarContainerInteraction = "";
        // Only the first activity interaction for which ActionBarFinder returns a view matters.
        // The break means at most one action bar is appended, and its interaction path is kept so
        // that root item can later carry the action bar.
        for (int i = 0; i < interactionsOnScreen.size(); i++) {
            String interactionPath = InteractionIdHelper.getDefinedInteractionPath(interactionsOnScreen.get(i));
            if (OneInteractionElementsPath.isActivityInteraction(interactionPath)) {
                actionBar = ActionBarFinder.findActionBar(activity, interactionsOnScreen.get(i));
                if (actionBar != null) {
                    actionBarContainerInteraction = interactionPath;
                    interactionsOnScreen.add(actionBar);
                    break;
                }
            }
        }
        // The filtered and sorted lists only feed the Y bounds. Region resolution below takes the
        // full interactionsOnScreen list, including the appended action bar.
        List<View> filteredInteractions = TransparentInteractionsFilter.filterInteractions(activity, interactionsOnScreen);

        InteractionsSorter sorter = new HierarchicalInteractionSorter();
        List<View> sortedInteractions = sorter.sortInteractionViews(filteredInteractions);

        // The same bounds go to both helpers so the popover and the dim layer use the range this
        // pass computed.
        valueY = ActionBarFinder.calculateMinAndMaxY(activity, sortedInteractions);
        popoverHelper.setValueY(valueY);
        dimViewHelper.setValueY(valueY);
        interactionsArray.clear();
        interactionsMap.clear();

        // Regions come back already ordered by InteractionVisibilityResolver, and that order is
        // the order in which borders are drawn and containers are collected.
        List<InteractionRegion> interactionsRegionOnScreen = InteractionVisibilityResolver.getSortedRegionForHighlight(activity, interactionsOnScreen);
        interactionElementsContainers.clear();

        for (int i = 0; i < interactionsRegionOnScreen.size(); i++){
            // The action bar's own region is skipped, because it is drawn as part of its container
            // interaction through setActionBarElement.
            if (actionBar == null || !interactionsRegionOnScreen.get(i).getRegionView().equals(actionBar)) {
                if (interactionsRegionOnScreen.get(i).needDrawHighlight()) {

                    /*
                     * If interaction contains background layout need to clear interactionElementsContainers
                     * to prevent appearing multiple interactions and elements in them.
                     */
                    if (interactionsRegionOnScreen.get(i).getBackgroundColorAlpha() > InteractionVisibilityResolver.BACKGROUND_LAYOUT_ALPHA_THRESHOLD) {
                        // Only the pending element containers are dropped. Borders of earlier
                        // interactions were already drawn by addView and stay on screen, but their
                        // elements will not be drawn.
                        interactionElementsContainers.clear();
                    }

                    // Init interaction path
                    String interactionPath = InteractionIdHelper.getDefinedInteractionPath(interactionsRegionOnScreen.get(i).getRegionView());
                    isHighlight = true;
                    // The path is recorded before the cache lookup, so an interaction without a
                    // response still stays visible in preparationForShowPopover.
                    interactionsArray.add(interactionPath);

                    // A null result means no context response is cached for this interaction path.
                    InteractionRegionResponse currentInteraction = AdminModeWebCacheAdapter.getCachedContextResponseForInteraction(interactionPath);
                    if (currentInteraction == null) {
                        // If there is no response for this interaction then we show highlight on update screen
                        ElementItem interactionElementItem = new ElementItem(interactionsRegionOnScreen.get(i).getRegionView(), interactionPath, InteractionIdHelper.getDefinedInteractionPath(interactionsRegionOnScreen.get(i).getRegionView()));
                        // Marked as an in-context interaction so addView draws it with
                        // INTERACTION_TYPE and its click handler will open the popover.
                        interactionElementItem.setInInteractionContext(true);
                        interactionElementItem.setInteraction(true);
                        interactionElementItem.setViewInformation(new ElementPathHelper.ViewInformation(interactionPath, false, false, false, false));
                        interactionsMap.put(interactionElementItem.getPath(), interactionElementItem);
                        addView(activity, interactionElementItem, valueY);
                        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Response for interaction " + interactionPath + " is empty");
                        // With no cached response only the interaction's own border is drawn; the
                        // pass goes on with the next region.
                        continue;
                    }

                    // Both arrays are read straight from the response data and are expected to be
                    // non-null.
                    TrackingPointData[] trackingPointData = currentInteraction.getData().getTrackingPoints();
                    Captures[] capturesPointData = currentInteraction.getData().getCapturePoints();

                    // Fresh maps for every interaction. parseInteractionElements fills them with
                    // the element tree of this region, keyed by path and by view.
                    ArrayMap<String, ElementItem> elementsPathMap = new ArrayMap<>();
                    ArrayMap<View, ElementItem> elementsViewMap = new ArrayMap<>();
                    ArrayList<String> contextElementsPath = new ArrayList<>();
                    ArrayList<String> groupElementsPath = new ArrayList<>();
                    ArrayMap<String, ElementItem> interactions = new ArrayMap<>();

                    OneInteractionElementsPath.getInstance().parseInteractionElements(interactionPath, interactionsRegionOnScreen.get(i).getRegionView(), elementsPathMap, elementsViewMap, interactions);
                    // The item that parse stored under the interaction's own path. It is the root
                    // whose children are drawn later from the container.
                    ElementItem nodeElement = interactions.get(interactionPath);
                    nodeElement.setInInteractionContext(true);
                    nodeElement.setInteraction(true);
                    // The same marking as the no-response branch, so both kinds of root are drawn
                    // and clicked the same way.
                    nodeElement.setViewInformation(new ElementPathHelper.ViewInformation(interactionPath, false, false, false, false));
                    // Only the interaction that supplied the action bar parses it as an element
                    // under its root. addView then uses it to extend that border upward.
                    if (actionBar != null && interactionPath.equals(actionBarContainerInteraction)) {
                        ElementItem actionBarElement = OneInteractionElementsPath.getInstance().parseElements(interactionPath,  nodeElement, actionBar, elementsPathMap, elementsViewMap, false);
                        nodeElement.setActionBarElement(actionBarElement);
                    }
                    interactionsMap.put(nodeElement.getPath(), nodeElement);
                    // The root border is drawn now, while its elements wait for
                    // highlightElementsFromContainers.
                    addView(activity, nodeElement, valueY);

                    // A tracking point whose path exists in this tree becomes a context element.
                    // One whose path holds the "LI*" list wildcard is recorded as a group path
                    // instead. Any other point is skipped.
                    for (int j = 0; j < trackingPointData.length; j++) {
                        if (elementsPathMap.containsKey(trackingPointData[j].getPath())) {
                            contextElementsPath.add(trackingPointData[j].getPath());
                        } else if (trackingPointData[j].getPath() != null && trackingPointData[j].getPath().contains("LI*")) {
                            ElementPathHelper.setGroupTrackersAndCaptures(nodeElement, groupElementsPath, trackingPointData[j].getPath());
                        }
                    }

                    // Captures are sorted into the same two lists by the same rules as tracking
                    // points.
                    for (int j = 0; j < capturesPointData.length; j++) {
                        if (elementsPathMap.containsKey(capturesPointData[j].getPath())) {
                            contextElementsPath.add(capturesPointData[j].getPath());
                        } else if (capturesPointData[j].getPath() != null && capturesPointData[j].getPath().contains("LI*")) {
                            ElementPathHelper.setGroupTrackersAndCaptures(nodeElement, groupElementsPath, capturesPointData[j].getPath());
                        }
                    }

                    // Add everything in interaction elements container
                    interactionElementsContainers.add(new InteractionElementsContainer(nodeElement, contextElementsPath, groupElementsPath));
                    isHighlight = true;
                }
            }
        }
        // Elements are drawn only after every region is handled. That way a later
        // background-layout clear removes earlier containers before any of their elements appear.
        highlightElementsFromContainers();

        // The deferred FAB subtree is drawn with empty path lists, so this call adds no new
        // context or group marks to it. The field is then reset so the next pass starts without
        // it.
        if (floatingActionButton != null) {
            highlightElementsRecursively(floatingActionButton, new ArrayList<String>(), new ArrayList<String>());
            floatingActionButton = null;
        }
        // The drawer subtree is drawn with the context paths captured when it was met and no group
        // paths. Both fields are reset afterwards.
        if (navigationDrawer != null) {
            highlightElementsRecursively(navigationDrawer, contextElementsPathForNavigationDrawer, new ArrayList<String>());
            navigationDrawer = null;
            contextElementsPathForNavigationDrawer = null;
        }

        // When no region was drawn, the overlay layer added at the start of the pass is removed
        // again.
        if (!isHighlight) {
            highlightOff();
        }
    }

    /**
     * Private helper method which iterates all interaction elements from interaction elements containers
     * and draw them.
     */
    private void highlightElementsFromContainers() {
        // Draw highlight for all interaction elements
        if (interactionElementsContainers.size() != 0) {
            // The root of each container was already drawn during the region loop, so only its
            // children are passed down, each with that container's own path lists.
            for (int i = 0; i < interactionElementsContainers.size(); i++) {
                ElementItem interactionElement = interactionElementsContainers.get(i).getInteractionElement();
                for (int j = 0; j < interactionElement.getChildren().size(); j++) {
                    highlightElementsRecursively((ElementItem) interactionElement.getChildren().get(j), interactionElementsContainers.get(i).getContextElementsPath(),
                            interactionElementsContainers.get(i).getGroupElementsPath());
                }
            }
        }
    }

    /**
     * Runs only when PopoverHelper reports that the dim view needs redrawing. The dismiss listener
     * is attached again so closing the popover leads back to dismissPopover. Otherwise any popover
     * is dismissed.
     */
    private void updatePopover(boolean needRerun) {
        if (popoverHelper.isDimViewNeedsRedrawing()) {
            popoverHelper.setDismissListener(new PopoverWithSegmentedRadioButton.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissPopover();
                }
            });
            if (needRerun) {
                popoverHelper.rerunPopover(activity, valueY[1]);
            } else {
                popoverHelper.updatePopoverFromNewContext(activity, dimViewHelper, valueY[1]);
            }
        } else {
            popoverHelper.dismissAllowingStateLoss();
        }
    }

    /**
     * Marks and draws a flat list of items, without descending into their children.
     */
    private void highlightElements(ArrayList<ElementItem> elementViewHighlights, ArrayList<String> contextElementsPath, ArrayList<String> groupElementsPath) {
        for (int i = 0; i < elementViewHighlights.size(); i++){
            if (contextElementsPath.contains(elementViewHighlights.get(i).getPath())) {
                elementViewHighlights.get(i).setInInteractionContext(true);
            }
            if (groupElementsPath.contains(elementViewHighlights.get(i).getPath())) {
                elementViewHighlights.get(i).setGroupPoint(true);
            }
            addView(activity, elementViewHighlights.get(i), valueY);
        }
    }

    /**
     * Pre-order walk: each item is marked and drawn before its children, and its children are
     * sorted by size first, so the drawing order follows that sort. If several "NV" or "FAB" items
     * exist, the last one met replaces the earlier ones.
     */
    private void highlightElementsRecursively(ElementItem elementItem, ArrayList<String> contextElementsPath, ArrayList<String> groupElementsPath) {
        // Check if element is navigation drawer or FAB button
        if (elementItem.getViewInformation().getShortName().equals("NV")) {
            navigationDrawer = elementItem;
            contextElementsPathForNavigationDrawer = new ArrayList<>(contextElementsPath);
        } else if (elementItem.getViewInformation().getShortName().equals("FAB")) {
            floatingActionButton = elementItem;
        }

        if (contextElementsPath.contains(elementItem.getPath())) {
            elementItem.setInInteractionContext(true);
        }
        if (groupElementsPath.contains(elementItem.getPath())) {
            elementItem.setGroupPoint(true);
        }
        addView(activity, elementItem, valueY);
        elementItem.sortChildrenBySize();

        for (int i = 0; i < elementItem.getChildren().size(); i++){
            highlightElementsRecursively((ElementItem) elementItem.getChildren().get(i), contextElementsPath, groupElementsPath);
        }
    }

    /**
     * Helper method which draw views of design mode.
     * @param activity - current activity
     * @param elementItem - element item which we need to draw
     * @param valueY - max and min value of Y of interaction on the screen
     */
    private void addView(Activity activity, final ElementItem elementItem, int[] valueY) {
        // A null position, or a view that is GONE or INVISIBLE, means nothing at all is drawn for
        // this item.
        int[] parentPositionOnScreen = HighlightDrawer.getParentPositionOnScreen(elementItem.getElementView());

        if (parentPositionOnScreen != null && elementItem.getElementView().getVisibility() != View.GONE && elementItem.getElementView().getVisibility() != View.INVISIBLE) {
            final View highlightBorderView;
            // Non-element items are drawn only when they are interactions. A non-element item that
            // is not an interaction gets no overlay.
            if (!elementItem.getViewInformation().isElement())  {
                if (elementItem.isInteraction()) {
                    int actionBarHeight = 0;
                    // Worked example: action bar top at y=50 and interaction top at y=200 give
                    // actionBarHeight 150. The top moves to 50, and the 150 is added to the
                    // height, so the border covers both.
                    if (elementItem.containsActionBar()) {
                        final int[] actionBarPosition = HighlightDrawer.getParentPositionOnScreen(elementItem.getActionBarElement().getElementView());
                        if (actionBarPosition[1] < parentPositionOnScreen[1]) {
                            actionBarHeight = parentPositionOnScreen[1] - actionBarPosition[1];
                            parentPositionOnScreen[1] = actionBarPosition[1];

                            elementItem.setActionBarHeight(actionBarHeight);
                        }
                    }
                    // The base border is registered under the plain path. That key is the one
                    // interactionsArray keeps visible and the one whose click opens the popover.
                    highlightBorderView = HighlightDrawer.getHighlightView(HighlightDrawer.INTERACTION_TYPE, activity, elementItem.getElementView().getWidth(), elementItem.getElementView().getHeight() + actionBarHeight,
                            parentPositionOnScreen[0], parentPositionOnScreen[1], valueY);
                    HighlightDrawer.getInstance().showViewOnScreen(activity, elementItem.getPath(), highlightBorderView);

                    boolean isOnLoad = false;
                    // A second overlay is registered under path + "_border". Its style depends on
                    // whether the cached response has an ON_LOAD tracking point, and
                    // getOnClickBorderView and processingHighlightElement later look it up by that
                    // key.
                    InteractionRegionResponse currentInteraction = AdminModeWebCacheAdapter.getCachedContextResponseForInteraction(elementItem.getInteractionName());
                    if (currentInteraction != null) {
                        if (currentInteraction.getData().getTrackingPoints().length > 0) {
                            TrackingPointData[] trackingPointData = currentInteraction.getData().getTrackingPoints();
                            for (int i = 0; i < trackingPointData.length; i++){
                                // The first ON_LOAD point found decides the style, and the loop
                                // stops there.
                                if (trackingPointData[i].getTrackingPointType().equals("ON_LOAD")) {
                                    View highlightBorderOfOnLoadInteraction = HighlightDrawer.getHighlightView(HighlightDrawer.INTERACTION_TYPE_WITH_TRACKING_ELEMENTS, activity, elementItem.getElementView().getWidth(), elementItem.getElementView().getHeight() + actionBarHeight,
                                            parentPositionOnScreen[0], parentPositionOnScreen[1], valueY);
                                    HighlightDrawer.getInstance().showViewOnScreen(activity, elementItem.getPath() + "_border", highlightBorderOfOnLoadInteraction);
                                    isOnLoad = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Used when there is no response, no tracking points, or no ON_LOAD point
                    // among them.
                    if (!isOnLoad) {
                        View highlightBorderOfEmptyInteraction = HighlightDrawer.getHighlightView(HighlightDrawer.INTERACTION_TYPE_WITHOUT_TRACKING_ELEMENTS, activity, elementItem.getElementView().getWidth(), elementItem.getElementView().getHeight() + actionBarHeight,
                                    parentPositionOnScreen[0], parentPositionOnScreen[1], valueY);
                        HighlightDrawer.getInstance().showViewOnScreen(activity, elementItem.getPath() + "_border", highlightBorderOfEmptyInteraction);
                    }

                    // The popover opens only for an in-context interaction. It first hides other
                    // overlays and dims the screen, then shows the popover anchored to valueY[1].
                    highlightBorderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (elementItem.isInInteractionContext()) {
                                processingHighlightElement(elementItem);
                                popoverHelper.setDismissListener(new PopoverWithSegmentedRadioButton.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        dismissPopover();
                                    }
                                });
                                popoverHelper.showPopover(activity, HighlightHelper.this, elementItem, true, valueY[1]);
                            }
                        }
                    });

                    // Replace current element item to show popover after orientation change
                    if (popoverHelper.checkPopoverAfterRotation(isRotated, elementItem.getPath())) {
                        popoverHelper.setDismissListener(new PopoverWithSegmentedRadioButton.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                dismissPopover();
                            }
                        });
                        popoverHelper.replaceElementItem(elementItem);
                    }
                }
            } else {
                // isShown also requires every ancestor to be visible, which is stricter than the
                // visibility check above.
                if (elementItem.getElementView().isShown()) {
                    // The order of these checks matters: being in context wins over being a group
                    // point. An in-context item becomes CONTEXT_ELEMENT when it is not a group and
                    // TRACKED_ELEMENT when it is. A plain group point becomes GROUP_ELEMENT, and
                    // anything else becomes NONE.
                    if (elementItem.isInInteractionContext() && !elementItem.isGroup()) {
                        highlightBorderView = HighlightDrawer.getHighlightView(HighlightDrawer.CONTEXT_ELEMENT_TYPE, activity, elementItem.getElementView().getWidth(), elementItem.getElementView().getHeight(),
                                parentPositionOnScreen[0], parentPositionOnScreen[1], valueY);
                    } else if (elementItem.isInInteractionContext() && elementItem.isGroup()) {
                        highlightBorderView = HighlightDrawer.getHighlightView(HighlightDrawer.TRACKED_ELEMENT_TYPE, activity, elementItem.getElementView().getWidth(), elementItem.getElementView().getHeight(),
                                parentPositionOnScreen[0], parentPositionOnScreen[1], valueY);
                    } else if (elementItem.isGroupPoint()) {
                        highlightBorderView = HighlightDrawer.getHighlightView(HighlightDrawer.GROUP_ELEMENT_TYPE, activity, elementItem.getElementView().getWidth(), elementItem.getElementView().getHeight(),
                                parentPositionOnScreen[0], parentPositionOnScreen[1], valueY);
                    } else {
                        highlightBorderView = HighlightDrawer.getHighlightView(HighlightDrawer.NONE_TYPE, activity, elementItem.getElementView().getWidth(), elementItem.getElementView().getHeight(),
                                parentPositionOnScreen[0], parentPositionOnScreen[1], valueY);
                    }
                    highlightBorderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Check if element has at least one capture or on load or click tracking points
                            if (elementItem.getViewInformation().hasCapture() || elementItem.getViewInformation().isTrackingOnLoad() || elementItem.getViewInformation().isTrackingOnTap()) {
                                popoverHelper.setDismissListener(new PopoverWithSegmentedRadioButton.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        dismissPopover();
                                    }
                                });
                                popoverHelper.showPopover(activity, HighlightHelper.this, elementItem, false, valueY[1]);
                            } else {
                                ElementItem interactionElement = OneInteractionElementsPath.getInstance().getInteractionElementItem(elementItem.getInteractionName());
                                if (interactionElement != null) {
                                    View interactionHighlightView = HighlightDrawer.getInstance().getHighlightViewByPath(interactionElement.getPath());
                                    if (interactionHighlightView != null) {
                                        interactionHighlightView.performClick();
                                    }
                                }
                            }
                        }
                    });
                    // Registered under the plain path. The "_copy" overlay that
                    // getOnClickBorderView returns for elements is added only when the element is
                    // clicked.
                    HighlightDrawer.getInstance().showViewOnScreen(activity, elementItem.getPath(), highlightBorderView);

                    // Replace current element item to show popover after orientation change
                    if (popoverHelper.checkPopoverAfterRotation(isRotated, elementItem.getPath())) {
                        // Moves a popover that was open before rotation onto the newly built
                        // element item.
                        popoverHelper.replaceElementItem(elementItem);
                    }
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // Highlight for elements
    // -----------------------------------------------------------------------

    /***
     * Highlight collection items (ListView, RecylerView or GridView) if elementItem placed in group
     * @param elementItem - element of which need to highlight elements from group
     * @return - list of added views
     */
    private LinkedList<View> setLinkViewForGroupOnScreen(ElementItem elementItem) {
        // Returns every overlay the group pass produced, so they can be removed together on
        // dismiss.
        LinkedList<View> linkedViews = new LinkedList<>();
        addHighlightForGroup(elementItem, linkedViews);

        return linkedViews;
    }

    /***
     * Highlight children, parent and siblings of which clicked element.
     * @param elementItem - clicked element
     * @return - list of added views
     */
    private LinkedList<View> setLinkViewOnScreen(ElementItem elementItem) {
        // Parent, then children, then siblings all go into one list, so dismissHighlightForElement
        // can remove them in one loop.
        LinkedList<View> linkedViews = new LinkedList<>();

        addHighlightForParent(elementItem, linkedViews);
        addHighlightForChildren(elementItem, linkedViews);
        addHighlightForSibling(elementItem, linkedViews);

        return linkedViews;
    }

    /***
     * Add highlight to the collection items (ListView, RecylerView or GridView) if they moved to group.
     * @param elementItem - element of which need to highlight elements from group
     * @param linkedViews - list in which add drawing views of right (same) color
     */
    private void addHighlightForGroup(ElementItem elementItem, LinkedList<View> linkedViews) {
        // Climbs from the element itself up to the nearest item whose short name is "LI". If there
        // is no such ancestor, or the list item has no parent collection, nothing is added.
        ElementItem parent = elementItem;
        while (!parent.getViewInformation().getShortName().equals("LI")) {
            parent = parent.getParentElement();
            if (parent == null) break;
        }
        if (parent != null && parent.getParentElement() != null) {
            // listItemPosition is the index of the list item's last path segment. For example, a
            // list item path that splits into four segments on "/" gives 3.
            String[] elementPathArray = parent.getPath().split("/");
            int listItemPosition = elementPathArray.length - 1;

            elementPathArray = elementItem.getPath().split("/");
            ElementItem collectionElement = parent.getParentElement();

            for (int i = 0; i < collectionElement.getChildren().size(); i++) {
                // Every list item of the collection is searched for the element at the same
                // relative path, using the clicked element's segments and the list item index.
                parent = ElementPathHelper.findGroupElement((ElementItem) collectionElement.getChildren().get(i), elementPathArray, listItemPosition);
                if (parent != null) {
                    int[] parentPositionOnScreen = HighlightDrawer.getParentPositionOnScreen(parent.getElementView());
                    View highlightParentView;
                    // The tracked style is used when the element is a group point, or when it can
                    // take a list-item tracking point and its parent is a group point. Every other
                    // case is drawn as untracked.
                    if (elementItem.isGroupPoint() || (elementItem.canAddListItemTrackingPoint() && elementItem.getParentElement().isGroupPoint())) {
                        highlightParentView = HighlightDrawer.getHighlightView(HighlightDrawer.TRACKED_LINK_ELEMENT_TYPE, activity, parent.getElementView().getWidth(), parent.getElementView().getHeight(),
                                parentPositionOnScreen[0], parentPositionOnScreen[1], valueY);
                    } else {
                        highlightParentView = HighlightDrawer.getHighlightView(HighlightDrawer.UNTRACKED_LINK_ELEMENT_TYPE,activity, parent.getElementView().getWidth(), parent.getElementView().getHeight(),
                                parentPositionOnScreen[0], parentPositionOnScreen[1], valueY);
                    }
                    if (highlightParentView != null) {
                        linkedViews.add(highlightParentView);
                        // The element's own match is still added to linkedViews for removal but is
                        // not shown, because its "_copy" overlay is drawn separately.
                        if (!parent.getPath().equals(elementItem.getPath())) {
                            HighlightDrawer.getInstance().showViewOnScreen(activity, parent.getPath(), highlightParentView);
                        }
                    }
                }
            }
        }
    }

    /***
     * Add highlight for parent of the clicked element.
     * @param elementItem - element of which need to highlight parent
     * @param linkedViews - list in which add drawing views for parents
     */
    private void addHighlightForParent(ElementItem elementItem, LinkedList<View> linkedViews) {
        // Only a parent that is an element and carries a capture or an on-load or on-tap tracking
        // point is highlighted. The style is chosen by whether that parent is in context.
        ElementItem parent = elementItem.getParentElement();
        if (parent != null) {
            if (parent.getViewInformation() != null && parent.getViewInformation().isElement()) {
                // Check if parent has at least one capture or on load or click tracking point
                if (parent.getViewInformation().hasCapture() || parent.getViewInformation().isTrackingOnLoad() || parent.getViewInformation().isTrackingOnTap()) {
                    View parentView = parent.getElementView();
                    if (parentView != null) {
                        int[] parentPositionOnScreen = HighlightDrawer.getParentPositionOnScreen(parentView);
                        if (parentPositionOnScreen != null) {
                            View highlightParentView;
                            if (parent.isInInteractionContext()) {
                                highlightParentView = HighlightDrawer.getHighlightView(HighlightDrawer.TRACKED_LINK_ELEMENT_TYPE, activity, parentView.getWidth(), parentView.getHeight(),
                                        parentPositionOnScreen[0], parentPositionOnScreen[1], valueY);
                            } else {
                                highlightParentView = HighlightDrawer.getHighlightView(HighlightDrawer.UNTRACKED_LINK_ELEMENT_TYPE, activity, parentView.getWidth(), parentView.getHeight(),
                                        parentPositionOnScreen[0], parentPositionOnScreen[1], valueY);
                            }
                            linkedViews.add(highlightParentView);
                            HighlightDrawer.getInstance().showViewOnScreen(activity, parent.getPath(), highlightParentView);
                        }
                    }
                }
            }
        }
    }

    /***
     * Add highlight for children of the clicked element. Children are stored in ElementItem class.
     * @param elementItem - element of which need to highlight children
     * @param linkedViews - list in which add drawing views for children
     */
    private void addHighlightForChildren(ElementItem elementItem, LinkedList<View> linkedViews) {
        // Only direct children are considered. An in-context child is always drawn tracked, while
        // any other child is drawn only if it has on-tap tracking or a capture; on-load alone does
        // not qualify here, unlike for the parent.
        for (int i = 0; i < elementItem.getChildren().size(); i++) {
            ElementItem child = (ElementItem) elementItem.getChildren().get(i);
            View highlightChildView = null;
            if (child.getViewInformation().isElement()) {
                int[] childPositionOnScreen = HighlightDrawer.getParentPositionOnScreen(child.getElementView());
                if (childPositionOnScreen != null) {
                    // check if child is in interaction context
                    if (child.isInInteractionContext()) {
                        highlightChildView = HighlightDrawer.getHighlightView(HighlightDrawer.TRACKED_LINK_ELEMENT_TYPE, activity, child.getElementView().getWidth(), child.getElementView().getHeight(),
                                childPositionOnScreen[0], childPositionOnScreen[1], valueY);
                    } else {
                        // otherwise from all children we add highlight only for children with potential capture and tracking points
                        if (child.getViewInformation().isTrackingOnTap() || child.getViewInformation().hasCapture()) {
                            highlightChildView = HighlightDrawer.getHighlightView(HighlightDrawer.UNTRACKED_LINK_ELEMENT_TYPE, activity, child.getElementView().getWidth(), child.getElementView().getHeight(),
                                    childPositionOnScreen[0], childPositionOnScreen[1], valueY);
                        }
                    }
                    if (highlightChildView != null) {
                        linkedViews.add(highlightChildView);
                        HighlightDrawer.getInstance().showViewOnScreen(activity, child.getPath(), highlightChildView);
                    }
                }
            }
        }
    }

    /***
     * Add highlight for siblings of the clicked element.
     * @param elementItem - element of which need to highlight siblings
     * @param linkedViews - list in which add drawing views for siblings
     */
    private void addHighlightForSibling(ElementItem elementItem, LinkedList<View> linkedViews) {
        // Siblings are the parent's other element children, compared by path so the clicked item
        // is skipped. They follow the same rules as children.
        if (elementItem.getParentElement() != null) {
            for (int i = 0; i < elementItem.getParentElement().getChildren().size(); i++) {
                ElementItem child = (ElementItem) elementItem.getParentElement().getChildren().get(i);
                if (!elementItem.getPath().equals(child.getPath()) && child.getViewInformation().isElement()) {
                    View highlightSiblingView = null;
                    int[] siblingPositionOnScreen = HighlightDrawer.getParentPositionOnScreen(child.getElementView());
                    if (siblingPositionOnScreen != null) {
                        // check if sibling is in interaction context
                        if (child.isInInteractionContext()) {
                            highlightSiblingView = HighlightDrawer.getHighlightView(HighlightDrawer.TRACKED_LINK_ELEMENT_TYPE, activity, child.getElementView().getWidth(), child.getElementView().getHeight(),
                                    siblingPositionOnScreen[0], siblingPositionOnScreen[1], valueY);
                        } else {
                            // otherwise from all children we add highlight only for siblings with potential capture and tracking points
                            if (child.getViewInformation().isTrackingOnTap() || child.getViewInformation().hasCapture()) {
                                highlightSiblingView = HighlightDrawer.getHighlightView(HighlightDrawer.UNTRACKED_LINK_ELEMENT_TYPE, activity, child.getElementView().getWidth(), child.getElementView().getHeight(),
                                        siblingPositionOnScreen[0], siblingPositionOnScreen[1], valueY);
                            }
                        }
                        if (highlightSiblingView != null) {
                            linkedViews.add(highlightSiblingView);
                            HighlightDrawer.getInstance().showViewOnScreen(activity, child.getPath(), highlightSiblingView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Change background of current element when user click on it.
     * @param elementItem - clicked element
     * @param viewHighlightLinks - list with siblings, parent or children of clicked element
     * @param isGroupHighlight - true if we highlight group, otherwise false
     */
    private void changeElementBackgroundOnClick(ElementItem elementItem, LinkedList<View> viewHighlightLinks, boolean isGroupHighlight) {
        int[] currentElementPosition = HighlightDrawer.getParentPositionOnScreen(elementItem.getElementView());
        if (currentElementPosition != null) {
            View copy;
            // Java binds && tighter than ||, so this reads as four alternatives. In element mode
            // the item is tracked when it is in context, or when it can take a list-item point and
            // its parent is in context. In group mode the item is tracked when it is a group
            // point, or when it can take a list-item point and its parent is a group point.
            if (elementItem.isInInteractionContext() && !isGroupHighlight
                    || isGroupHighlight && elementItem.isGroupPoint()
                    || (elementItem.canAddListItemTrackingPoint() && elementItem.getParentElement().isInInteractionContext() && !isGroupHighlight)
                    || (elementItem.canAddListItemTrackingPoint() && elementItem.getParentElement().isGroupPoint() && isGroupHighlight)) {
                copy = HighlightDrawer.getHighlightView(HighlightDrawer.TRACKED_ELEMENT_TYPE, activity, elementItem.getElementView().getWidth(), elementItem.getElementView().getHeight(),
                        currentElementPosition[0], currentElementPosition[1], valueY);
            } else {
                copy = HighlightDrawer.getHighlightView(HighlightDrawer.UNTRACKED_ELEMENT_TYPE, activity, elementItem.getElementView().getWidth(), elementItem.getElementView().getHeight(),
                        currentElementPosition[0], currentElementPosition[1], valueY);
            }
            // The copy joins the linked views so that dismiss removes it with them, while the
            // "_copy" key lets getOnClickBorderView find it for repainting.
            viewHighlightLinks.add(copy);
            HighlightDrawer.getInstance().showViewOnScreen(activity, elementItem.getPath() + "_copy", copy);
        }
    }

    /**
     * Return changed background of current element when user dismiss popover.
     * @param elementItem - clicked element
     * @param highlightBorderView - view that was drawn on the current element
     */
    private void changeElementBackgroundOnDismiss(ElementItem elementItem, View highlightBorderView) {
        if (highlightBorderView != null && elementItem != null) {
            // The context flag is checked again against the cache only if it is currently set; an
            // item that is out of context stays out.
            if (elementItem.isInInteractionContext()) {
                if (isElementInInteractionContext(elementItem)) {
                    elementItem.setInInteractionContext(true);
                } else {
                    elementItem.setInInteractionContext(false);
                }
            } else {
                elementItem.setInInteractionContext(false);
            }

            // A tracked item keeps the tracked fill, and any other item turns transparent.
            if (elementItem.isInInteractionContext()) {
                highlightBorderView.setBackgroundResource(R.drawable.oneres_highlight_tracked_element_background);
            } else {
                highlightBorderView.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    private void preparationForShowPopover() {
        // Hides every overlay and then shows only the base interaction borders, keyed by the paths
        // in interactionsArray. Element overlays and "_border" variants stay hidden until the
        // caller shows the ones it needs.
        HighlightDrawer.getInstance().dismissViews();
        for (int i = 0; i < interactionsArray.size(); i++) {
            HighlightDrawer.getInstance().visibleView(interactionsArray.get(i));
        }
    }

    // -----------------------------------------------------------------------
    // Methods which prepare and show popover window for design time mode
    // -----------------------------------------------------------------------

    /***
     * Change group highlight for current element. Redraw highlight only for
     * those elements that has been change. Need to call if state of checkbox in popover was change.
     * @param elementItem - clicked element item
     */
    public void updateHighlightForGroup(ElementItem elementItem) {
        // Precondition: linkedViewsForCurrentElement must already be set by
        // processingHighlightGroup or processingHighlightElement. The two true branches only set a
        // flag and change no drawable. When neither the element nor its list-item parent is in a
        // group, the linked views and the copy are repainted orange.
        if (isElementInGroup(elementItem)) {
            elementItem.setGroupPoint(true);
        } else if (elementItem.canAddListItemTrackingPoint() && isElementInGroup(elementItem.getParentElement())) {
            elementItem.getParentElement().setGroupPoint(true);
        } else {
            elementItem.setGroupPoint(false);
            for (int i = 0; i < linkedViewsForCurrentElement.size(); i++) {
                linkedViewsForCurrentElement.get(i).setBackgroundResource(R.drawable.oneres_highlight_element_orange_border);
            }
            View highlightBorderView = getOnClickBorderView(elementItem);
            if (highlightBorderView != null) {
                highlightBorderView.setBackgroundResource(R.drawable.oneres_highlight_element_orange_border_fill);
            }
        }
    }

    /***
     * Change highlight for current element. Redraw highlight only for
     * those elements that has been change. Need to call if state of checkbox in popover was change.
     * @param elementItem - clicked element item
     */
    public void updateHighlightForElement(ElementItem elementItem) {
        // The two true branches only set the flag. When neither the element nor its list-item
        // parent is in context, the flag is cleared and the click overlay is repainted.
        if (isElementInInteractionContext(elementItem)) {
            elementItem.setInInteractionContext(true);
        } else if (elementItem.canAddListItemTrackingPoint() && isElementInInteractionContext(elementItem.getParentElement())){
            elementItem.getParentElement().setInInteractionContext(true);
        } else {
            elementItem.setInInteractionContext(false);
            View highlightBorderView = getOnClickBorderView(elementItem);
            if (highlightBorderView != null) {
                if (elementItem.isInteraction()) {
                    InteractionsDesignTimeWebCache interactionsDesignTimeWebCache = AdminModeWebCacheAdapter.getAdminModeWebCache();
                    // The lookup key here is the item's path, which equals the interaction name
                    // only for interaction items. That is the only case reaching this branch.
                    InteractionRegionResponse interactionRegionResponse = interactionsDesignTimeWebCache.getCachedContextResponseForInteraction(elementItem.getPath());
                    TrackingPointData[] trackingPointData = interactionRegionResponse.getData().getTrackingPoints();
                    for (int i = 0; i < trackingPointData.length; i++){
                        // A path-less ON_LOAD point still marks the whole interaction as tracked,
                        // so its border is left unchanged.
                        if (trackingPointData[i].getPath() == null && trackingPointData[i].getTrackingPointType().equals("ON_LOAD")) {
                            return;
                        }
                    }
                    highlightBorderView.setBackgroundResource(R.drawable.oneres_blue_border_for_interaction);
                } else {
                    highlightBorderView.setBackgroundResource(R.drawable.oneres_highlight_element_orange_border_fill);
                }
            }
        }
    }

    public void processingChangePopoverTab(ElementItem elementItem, PopoverTabs currentTab) {
        // Prefers the item currently stored for this interaction and path, and falls back to the
        // passed item when none is found.
        ElementItem elementItemForProcess = elementItem;
        if (!elementItem.isInteraction()) {
            elementItemForProcess = OneInteractionElementsPath.getInstance().getElementByPath(elementItem.getInteractionName(), elementItem.getPath());
            if (elementItemForProcess == null) {
                elementItemForProcess = elementItem;
            }
        }
        // Interactions ignore the tab and are highlighted directly.
        if (elementItemForProcess.isInteraction()) {
            processingHighlightElement(elementItemForProcess);
        } else {
            // Below logic provide only in popover for element
            switch (currentTab) {
                case ELEMENT_TAB: {
                    // Switching to the element tab first clears the interaction's highlight and
                    // then highlights the element. The region tab does the reverse, and the group
                    // tab draws the group without clearing first.
                    dismissHighlightForElement(interactionsMap.get(elementItemForProcess.getInteractionName()));
                    processingHighlightElement(elementItemForProcess);
                    break;
                }
                case REGION_TAB: {
                    dismissHighlightForElement(elementItemForProcess);
                    processingHighlightElement(interactionsMap.get(elementItemForProcess.getInteractionName()));
                    break;
                }
                case GROUP_TAB: {
                    processingHighlightGroup(elementItemForProcess);
                    break;
                }
                default:
                    // nothing to do
                    break;
            }
        }
    }

    /**
     * The order matters: overlays are hidden first, the group links are drawn, then the copy
     * overlay is added, and the screen is dimmed last.
     */
    private void processingHighlightGroup(ElementItem elementItem) {
        preparationForShowPopover();
        linkedViewsForCurrentElement = setLinkViewForGroupOnScreen(elementItem);
        changeElementBackgroundOnClick(elementItem, linkedViewsForCurrentElement, true);
        dimViewHelper.showDimView(activity, elementItem);
    }

    public void processingHighlightElement(ElementItem elementItem) {
        preparationForShowPopover();

        // Interactions only show their border view, elements get linked views and a highlighted copy
        if (elementItem.isInteraction()) {
            // An interaction gets only its "_border" overlay made visible, without linked views or
            // a copy.
            HighlightDrawer.getInstance().visibleView(elementItem.getPath() + "_border");
        } else {
            linkedViewsForCurrentElement = setLinkViewOnScreen(elementItem);
            changeElementBackgroundOnClick(elementItem, linkedViewsForCurrentElement, false);
        }

        // Dimming comes last so it can use the overlays made visible above.
        dimViewHelper.showDimView(activity, elementItem);
    }

    private void dismissHighlightForElement(ElementItem elementItem) {
        // Accepts null, which can come from an interactionsMap lookup that misses. In that case
        // only the dim layer and the linked views are cleared.
        dimViewHelper.removeDimView(activity);
        if (elementItem != null && !elementItem.isInteraction()) {
            View highlightBorderView = getOnClickBorderView(elementItem);
            changeElementBackgroundOnDismiss(elementItem, highlightBorderView);
        }
        if (linkedViewsForCurrentElement != null) {
            if (linkedViewsForCurrentElement.size() != 0) {
                for (int i = 0; i < linkedViewsForCurrentElement.size(); i++) {
                    HighlightDrawer.removeViewFromScreen(activity, linkedViewsForCurrentElement.get(i));
                }
                linkedViewsForCurrentElement.clear();
            }
        }
        // Restores the overlays that preparationForShowPopover hid.
        HighlightDrawer.getInstance().visibleViews();
    }

    private void dismissPopover() {
        // A full rebuild: overlays off, dim layer removed, then a fresh pass that also reruns the
        // popover state through updatePopover(true).
        highlightOff();
        dimViewHelper.removeDimView(activity);
        showHighlight(false, false);
    }

    private View getOnClickBorderView(ElementItem elementItem) {
        View highlightBorderView;
        // Interactions map to the "_border" overlay and elements to the "_copy" overlay. The
        // result is null if that overlay was never registered, such as a copy before any click.
        if (elementItem.isInteraction()) {
            highlightBorderView = HighlightDrawer.getInstance().getHighlightViewByPath(elementItem.getPath() + "_border");
        } else {
            highlightBorderView = HighlightDrawer.getInstance().getHighlightViewByPath(elementItem.getPath() + "_copy");
        }
        return highlightBorderView;
    }

    private boolean isElementInInteractionContext(ElementItem elementItem) {
        // Assumes a cached response exists for the element's interaction, since its data is read
        // without a check. Tracking points are matched for every item, but captures only for
        // non-interactions.
        InteractionRegionResponse currentInteraction = AdminModeWebCacheAdapter.getCachedContextResponseForInteraction(elementItem.getInteractionName());
        TrackingPointData[] trackingPointData = currentInteraction.getData().getTrackingPoints();
        Captures[] capturesPointData = currentInteraction.getData().getCapturePoints();

        for (int i = 0; i < trackingPointData.length; i++){
            if (trackingPointData[i].getPath() != null) {
                if (trackingPointData[i].getPath().equals(elementItem.getPath())) {
                    return true;
                }
            }
        }
        if (!elementItem.isInteraction()) {
            for (int i = 0; i < capturesPointData.length; i++){
                if (capturesPointData[i].getPath() != null) {
                    if (capturesPointData[i].getPath().equals(elementItem.getPath())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isElementInGroup(ElementItem elementItem) {
        InteractionRegionResponse currentInteraction = AdminModeWebCacheAdapter.getCachedContextResponseForInteraction(elementItem.getInteractionName());
        TrackingPointData[] trackingPointData = currentInteraction.getData().getTrackingPoints();
        Captures[] capturesPointData = currentInteraction.getData().getCapturePoints();
        // A position of -1 means the path has no list-item index, so the item cannot belong to a
        // group.
        int position = ElementPathHelper.getListItemPosition(elementItem.getPath());

        if (position != -1) {
            for (int i = 0; i < trackingPointData.length; i++){
                if (trackingPointData[i].getPath() != null && trackingPointData[i].getPath().contains("LI*")) {
                    // Each "LI*" path is turned into the concrete path for this list item position
                    // and compared with the element's own path. Tracking points are checked first,
                    // then captures.
                    String groupPath = ElementPathHelper.getGroupPathForListItemPosition(trackingPointData[i].getPath(), position);
                    if (groupPath.equals(elementItem.getPath())) {
                        return true;
                    }
                }
            }
            for (int i = 0; i < capturesPointData.length; i++){
                if (capturesPointData[i].getPath() != null && capturesPointData[i].getPath().contains("LI*")) {
                    String groupPath = ElementPathHelper.getGroupPathForListItemPosition(capturesPointData[i].getPath(), position);
                    if (groupPath.equals(elementItem.getPath())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Links one interaction root with its context and group path lists. The lists are stored as
     * given, and each set is built fresh per interaction in showHighlightInternal, so no two
     * containers share a list.
     */
    private class InteractionElementsContainer {
        private ElementItem interactionElement;
        private ArrayList<String> contextElementsPath;
        private ArrayList<String> groupElementsPath;

        InteractionElementsContainer(ElementItem interactionElement, ArrayList<String> contextElementsPath,
                                            ArrayList<String> groupElementsPath) {
            this.interactionElement = interactionElement;
            this.contextElementsPath = contextElementsPath;
            this.groupElementsPath = groupElementsPath;
        }

        ElementItem getInteractionElement() {
            return interactionElement;
        }

        ArrayList<String> getContextElementsPath() {
            return contextElementsPath;
        }

        ArrayList<String> getGroupElementsPath() {
            return groupElementsPath;
        }
    }
}
