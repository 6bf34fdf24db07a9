/*
 * Computes and stores how two regions' rectangles overlap: whether they do, the shared area in
 * pixels, and what percentage of each region's own area that shared part covers. The percentages
 * stay 0 when the regions do not overlap.
 */
package com.quatato.highlight;

import android.graphics.Rect;
import android.support.annotation.NonNull;

/**
 * Class holding information about 2 regions overlap state
 */
class Intersection {

    private boolean overlapped = false;
    private InteractionRegion region1;
    private InteractionRegion region2;

    private int regionsIntersectionAreaAbs;
    private float region1IntersectionAreaPercent;
    private float region2IntersectionAreaPercent;

    private Intersection(InteractionRegion region1, InteractionRegion region2) {
        this.region1 = region1;
        this.region2 = region2;
    }

    void setOverlapped(boolean overlapped) {
        this.overlapped = overlapped;
    }

    /**
     * Method to calculate overlap properties of 2 regions
     *
     * @param region1 region1
     * @param region2 region2
     *
     * @return Intersection object
     */
    @NonNull
    static Intersection calculateRegionsIntersection(@NonNull InteractionRegion region1, @NonNull InteractionRegion region2) {
        Intersection intersection = new Intersection(region1, region2);

        Rect region1Rect = region1.getRect();
        Rect region2Rect = region2.getRect();

        // An empty rectangle has zero area, so it is treated as non-overlapping before any
        // division by its area.
        if (region1Rect.isEmpty() || region2Rect.isEmpty()) {
            intersection.overlapped = false;
        } else {
            Rect intersectionRect = new Rect();

            // setIntersect returns false when the rectangles share no interior area, which
            // includes rectangles that only touch at an edge. Example: (0,0,100,100) and
            // (50,50,250,250) share 50x50 = 2500, giving 2500/10000*100 = 25% for region1 and
            // 2500/40000*100 = 6.25% for region2.
            boolean result = intersectionRect.setIntersect(region1Rect, region2Rect);

            if (!result) {
                intersection.overlapped = false;
            } else {
                intersection.overlapped = true;

                intersection.regionsIntersectionAreaAbs = intersectionRect.height() * intersectionRect.width();

                intersection.region1IntersectionAreaPercent = ((float) intersection.regionsIntersectionAreaAbs) /
                        (region1Rect.height() * region1Rect.width()) * 100;

                intersection.region2IntersectionAreaPercent = ((float) intersection.regionsIntersectionAreaAbs) /
                        (region2Rect.height() * region2Rect.width()) * 100;
            }
        }

        return intersection;
    }

    InteractionRegion getRegion1() {
        return region1;
    }

    InteractionRegion getRegion2() {
        return region2;
    }

    float getRegion1IntersectionAreaPercent() {
        return region1IntersectionAreaPercent;
    }

    float getRegion2IntersectionAreaPercent() {
        return region2IntersectionAreaPercent;
    }

    boolean isOverlap() {
        return overlapped;
    }
}
