package com.quatato.highlight;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.quatato.utils.ElementItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Dims the screen around the element whose popover is open, inside the band valueY = {minY, maxY}
 * of the highlights, and dims a whole activity under the preview panel.
 */
public class DimViewHelper {

    private static final int DIM_COLOR = Color.argb(128, 0, 0, 0);

    private int[] valueY = {0, 0};
    private final List<View> dimViews = new ArrayList<>();

    public void setValueY(int[] valueY) {
        this.valueY = valueY;
    }

    /**
     * Covers the band with up to four dim views around the element's rectangle on screen (above,
     * below, left and right of it), so the element and its highlight stay undimmed. Any earlier
     * dim views are removed first.
     */
    public void showDimView(Activity activity, ElementItem elementItem) {
        removeDimView(activity);
        View element = elementItem.getElementView();
        int[] position = HighlightDrawer.getParentPositionOnScreen(element);
        int width = HighlightDrawer.getDecorView(activity).getWidth();
        int top = Math.max(position[1], valueY[0]);
        int bottom = Math.min(position[1] + element.getHeight(), valueY[1]);

        addDimRect(activity, 0, valueY[0], width, Math.min(position[1], valueY[1]));
        addDimRect(activity, 0, Math.max(position[1] + element.getHeight(), valueY[0]), width, valueY[1]);
        addDimRect(activity, 0, top, position[0], bottom);
        addDimRect(activity, position[0] + element.getWidth(), top, width, bottom);
    }

    public void removeDimView(Activity activity) {
        for (int i = 0; i < dimViews.size(); i++) {
            removeDimViewForActivity(activity, dimViews.get(i));
        }
        dimViews.clear();
    }

    private void addDimRect(Activity activity, int left, int top, int right, int bottom) {
        if (right > left && bottom > top) {
            View dimView = HighlightDrawer.getTemplateView(activity, right - left, bottom - top, left, top, valueY);
            dimView.setAlpha(1.0f);
            dimView.setBackgroundColor(DIM_COLOR);
            HighlightDrawer.getDecorView(activity).addView(dimView);
            dimViews.add(dimView);
        }
    }

    /**
     * Adds a dim view over the whole window of the activity.
     */
    public static View addDimViewForActivity(Activity activity) {
        View dimView = new View(activity);
        dimView.setBackgroundColor(DIM_COLOR);
        HighlightDrawer.getDecorView(activity).addView(dimView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return dimView;
    }

    /**
     * Removes the dim view from wherever it was added; a null or detached view is ignored.
     */
    public static void removeDimViewForActivity(@Nullable Activity activity, @Nullable View dimView) {
        if (dimView != null && dimView.getParent() instanceof ViewGroup) {
            ((ViewGroup) dimView.getParent()).removeView(dimView);
        }
    }
}
