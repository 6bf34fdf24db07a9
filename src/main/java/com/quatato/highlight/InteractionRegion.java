/*
 * Wraps a view whose screen rectangle and background opacity are read for highlighting, together
 * with a flag for whether to draw its highlight, which starts as true. createRegions builds one
 * region per view, in list order.
 */
package com.quatato.highlight;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class InteractionRegion {
    private View regionView;
    private int[] regionBounds;

    private boolean drawHighlight = true;

    InteractionRegion(View regionView){
        this.regionView = regionView;
    }

    /**
     * Returns {left, top, right, bottom} in screen pixels, cached on the first call. Later calls
     * still read the location but return the first result, so a view that moves or resizes keeps
     * its old bounds.
     */
    int[] getRegionBounds() {
        int[] bounds = new int[2];
        regionView.getLocationOnScreen(bounds);
        if(regionBounds == null) {
            regionBounds = new int[]{bounds[0], bounds[1], bounds[0] + regionView.getWidth(), bounds[1] + regionView.getHeight()};
        }
        return regionBounds;
    }

    protected Rect getRect() {
        getRegionBounds();
        return new Rect(regionBounds[0], regionBounds[1], regionBounds[2], regionBounds[3]);
    }

    public View getRegionView() {
        return regionView;
    }

    boolean needDrawHighlight() {
        return this.drawHighlight;
    }

    void setDrawHighlight(boolean drawHighlight) {
        this.drawHighlight = drawHighlight;
    }

    @NonNull
    static List<InteractionRegion> createRegions(List<View> interactionViews) {
        List<InteractionRegion> regions = new ArrayList<>();
        for(int i = 0; i < interactionViews.size(); i++) {
            regions.add(new InteractionRegion(interactionViews.get(i)));
        }
        return regions;
    }

    /**
     * Returns opacity as a percentage from 0 to 100. No background gives 0 and any non-color
     * drawable gives 100. A color's alpha is scaled with integer division: alpha 128 gives 50,
     * from 12800/255.
     */
    int getBackgroundColorAlpha() {
        int alpha = 0;
        Drawable backGround = regionView.getBackground();
        if (backGround == null) {
            return alpha;
        } else {
            if(backGround instanceof ColorDrawable) {
                int colorDrawableColor = ((ColorDrawable) backGround).getColor();
                if (colorDrawableColor != Color.TRANSPARENT) {
                    alpha = (Color.alpha(colorDrawableColor) * 100) / 255;
                }
                return alpha;
            } else {
                return 100;
            }
        }
    }
}
