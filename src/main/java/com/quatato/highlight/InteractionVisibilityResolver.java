/*
 * Turns a list of on-screen interaction views into highlight regions and decides which of them get
 * a drawn bounding box. getSortedRegion first drops invisible views with
 * TransparentInteractionsFilter and orders the rest with HierarchicalInteractionSorter. It then
 * wraps them as InteractionRegion objects and switches off highlights, first for regions fully
 * covered by an opaque region on top, then for parent groups whose children are all interactions.
 * getSortedRegionForHighlight and getAvailableInteractions both start from that list and apply the
 * same trackable-element test, with an action-bar fallback for activity interactions; the first
 * writes the result into each region's flag, the second collects the passing paths.
 */
package com.quatato.highlight;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.quatato.HierarchicalInteractionSorter;
import com.quatato.InteractionIdHelper;
import com.quatato.InteractionsSorter;
import com.quatato.OneInteractionElementsPath;
import com.quatato.utils.OneViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class for resolving region visibility
 */
public class InteractionVisibilityResolver {
    
    /**
     * A covering region hides the one beneath only when its background alpha is strictly greater
     * than this value; it is a mutable static, so changing it affects every later resolution.
     */
    static int BACKGROUND_LAYOUT_ALPHA_THRESHOLD = 90;
    
    private InteractionVisibilityResolver() {
    }
    
    /**
     * Builds one Intersection for every unordered pair, with the earlier region as region1, so n
     * regions give n(n-1)/2 entries, including pairs that do not overlap; with zero or one region
     * the outer loop never runs and the list is empty.
     */
    private static ArrayList<Intersection> findRegionsIntersections(@NonNull List<InteractionRegion> inRegions) {
        ArrayList<Intersection> intersections = new ArrayList<>();
        
        for (int i = 0; i < inRegions.size() - 1; i++) {
            for (int j = i + 1; j < inRegions.size(); j++) {
                Intersection intersection = Intersection.calculateRegionsIntersection(inRegions.get(i),
                        inRegions.get(j));
                
                intersections.add(intersection);
            }
        }
        
        return intersections;
    }
    
    /**
     * Updates region draw highlight field for regions that are completely covered by another region.
     * Marks region as not needed to be displayed as bounding box. Note: regions are not dismissed here.
     *
     * @param inRegions regions to resolve.
     */
    static void resolveRegionHighlightVisibility(@NonNull List<InteractionRegion> inRegions) {
        List<Intersection> intersections = findRegionsIntersections(inRegions);
        
        for (int i = 0; i < intersections.size(); i++) {
            Intersection intersection = intersections.get(i);
            
            if (intersection.isOverlap()) {
                InteractionRegion region1 = intersection.getRegion1();
                InteractionRegion region2 = intersection.getRegion2();

                float OVERLAPPED_AREA_HIGHLIGHT_THRESHOLD = 100f;
                // Only pairs where at least one region lies wholly inside the intersection go
                // further. Example: a 100x100 region inside a 200x200 one gives 100% and 25%, so
                // it passes; a partial overlap such as 25% and 6.25% is skipped.
                if (intersection.getRegion1IntersectionAreaPercent() < OVERLAPPED_AREA_HIGHLIGHT_THRESHOLD &&
                        intersection.getRegion2IntersectionAreaPercent() < OVERLAPPED_AREA_HIGHLIGHT_THRESHOLD) {
                    continue;
                }
                
                // Stacking order decides which side may be hidden: only the region underneath can
                // lose its highlight.
                boolean secondOnTop = OneViewUtils
                        .forView(region2.getRegionView())
                        .isOver(region1.getRegionView());
                
                // The exact comparison with 100 holds for full coverage because the intersection
                // area then equals the region area, and a float ratio of equal values is exactly
                // 1. This pass only ever clears flags, so a region hidden by one pair stays hidden
                // whatever later pairs give.
                if (intersection.getRegion1IntersectionAreaPercent() == 100 &&
                        secondOnTop && region2.getBackgroundColorAlpha() > BACKGROUND_LAYOUT_ALPHA_THRESHOLD) {
                    
                    region1.setDrawHighlight(false);
                } else if (intersection.getRegion2IntersectionAreaPercent() == 100 &&
                        !secondOnTop && region1.getBackgroundColorAlpha() > BACKGROUND_LAYOUT_ALPHA_THRESHOLD) {
                    
                    region2.setDrawHighlight(false);
                }
            }
        }
    }
    
    /**
     * Marks some parent views as not to be highlighted if their direct children are already
     * highlighted.
     *
     * @param inRegions - regions which parent to analyze and hide if needed.
     */
    private static void resolveParentInteractionVisibility(@NonNull List<InteractionRegion> inRegions) {
        // A region whose view is a ViewGroup keeps its highlight only if at least one direct child
        // is neither an interaction nor a wrapper holding exactly one interaction. Example: a
        // layout whose two children are both interactions loses its highlight, while one extra
        // plain child keeps it. Regions already switched off, childless groups and non-group views
        // are left untouched, so this pass can only turn highlights off.
        for (int i = 0; i < inRegions.size(); i++) {
            InteractionRegion region = inRegions.get(i);
            
            if (region.getRegionView() instanceof ViewGroup) {
                ViewGroup castedRegionView = (ViewGroup) region.getRegionView();
                
                int childCount = castedRegionView.getChildCount();
                
                if (!region.needDrawHighlight() || childCount == 0) {
                    continue;
                }
                
                boolean showParentHighlight = false;
                
                for (int j = 0; j < childCount; j++) {
                    View child = castedRegionView.getChildAt(j);
                    
                    boolean isChildAnInteraction = InteractionIdHelper.getDefinedInteractionPath(child) != null;
                    boolean isChildPlainPlaceholder = false;
                    
                    if (!isChildAnInteraction) {
                        if (child instanceof ViewGroup) {
                            ViewGroup castedChild = (ViewGroup) child;
                            
                            int childChildrenCount = castedChild.getChildCount();
                            
                            if (childChildrenCount == 1) {
                                if (InteractionIdHelper.getDefinedInteractionPath(castedChild.getChildAt(0)) != null) {
                                    isChildPlainPlaceholder = true;
                                }
                            }
                        }
                        
                        // Once set the flag stays true; children that are interactions themselves
                        // never reach this check.
                        if (showParentHighlight || !isChildPlainPlaceholder) {
                            showParentHighlight = true;
                        }
                    }
                }
                
                region.setDrawHighlight(showParentHighlight);
            }
        }
    }
    
    /**
     * Resolves region visibility by their sizes and content
     *
     * @param activity - the currently showing activity
     * @param interactionsOnScreen - view tree
     *
     * @return - final list of regions
     */
    public static List<InteractionRegion> getSortedRegion(Activity activity, List<View> interactionsOnScreen) {
        // The filter removes invisible entries from the caller's list in place and returns that
        // same list, so the argument is shortened after this call.
        List<View> filteredInteractions = TransparentInteractionsFilter
                .filterInteractions(activity, interactionsOnScreen);
        
        InteractionsSorter sorter = new HierarchicalInteractionSorter();
        
        //sort interactions
        List<View> sortedInteractions = sorter.sortInteractionViews(filteredInteractions);
        
        //create regions out of interactions
        List<InteractionRegion> regions = InteractionRegion.createRegions(sortedInteractions);
        
        //resolve region visibility
        resolveRegionHighlightVisibility(regions);
        
        // Runs after overlap resolution, so parents already hidden by a covering region are
        // skipped by the child check.
        resolveParentInteractionVisibility(regions);
        
        return regions;
    }

    /**
     * Resolves region visibility by their sizes and content
     *
     * @param activity - the currently showing activity
     * @param interactionsOnScreen - view tree
     *
     * @return - final list of regions
     */
    static List<InteractionRegion> getSortedRegionForHighlight(Activity activity, List<View> interactionsOnScreen) {

        // A region keeps its highlight only when it already has one and its path contains
        // trackable elements. A failing activity interaction instead takes its flag from whether
        // the action bar found for its view contains trackable elements, which can turn a
        // highlight back on after the earlier passes cleared it.
        List<InteractionRegion> regions = getSortedRegion(activity, interactionsOnScreen);
        
        for (int i = 0; i < regions.size(); i++) {
            String interactionPath = InteractionIdHelper.getDefinedInteractionPath(regions.get(i).getRegionView());
            
            if (!regions.get(i).needDrawHighlight()
                    || !OneInteractionElementsPath.interactionContainsTrackableElements(interactionPath, regions.get(i).getRegionView())) {
                // Activity interactions stay highlighted only when their action bar has trackable elements
                if(OneInteractionElementsPath.isActivityInteraction(activity, interactionPath)){

                    View actionBarView = ActionBarFinder.findActionBar(activity, regions.get(i).getRegionView());

                    boolean actionBarIsInteraction = OneInteractionElementsPath.interactionContainsTrackableElements("", actionBarView);

                    regions.get(i).setDrawHighlight(actionBarIsInteraction);

                }else {
                    regions.get(i).setDrawHighlight(false);
                }
            }
        }
        
        return regions;
    }

    /**
     * Collects the paths of the interactions that are available on the screen
     *
     * @param activity - the currently showing activity
     * @param interactionsOnScreen - view tree
     *
     * @return - set of available interaction paths
     */
    public static Set<String> getAvailableInteractions(Activity activity, List<View> interactionsOnScreen) {

        // The same test as getSortedRegionForHighlight decides which paths are collected, so the
        // two loops must be changed together; region flags are only read here, and the set drops
        // duplicate paths.
        Set<String> interactions = new HashSet<>();

        List<InteractionRegion> regions = getSortedRegion(activity, interactionsOnScreen);

        for (int i = 0; i < regions.size(); i++) {
            String interactionPath = InteractionIdHelper.getDefinedInteractionPath(regions.get(i).getRegionView());

            if (regions.get(i).needDrawHighlight()
                    && OneInteractionElementsPath.interactionContainsTrackableElements(interactionPath, regions.get(i).getRegionView())) {
                interactions.add(interactionPath);
            } else {

                if(OneInteractionElementsPath.isActivityInteraction(activity, interactionPath)){

                    View actionBarView = ActionBarFinder.findActionBar(activity, regions.get(i).getRegionView());

                    boolean actionBarIsInteraction = OneInteractionElementsPath.interactionContainsTrackableElements("", actionBarView);

                    if(actionBarIsInteraction) {
                        interactions.add(interactionPath);
                    }

                }


            }
        }

        return interactions;
    }

}
