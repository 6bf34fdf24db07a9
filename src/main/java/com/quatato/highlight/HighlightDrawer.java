/*
 * Draws highlight overlays. It inflates a frame view, sizes and places it through FrameLayout
 * margins, and adds it to the topmost ViewGroup found by getDecorView. One shared instance from
 * getInstance keeps every shown overlay in a list and in a map keyed by path. showViewOnScreen
 * registers a view and attaches it, while the path overload of removeViewFromScreen and
 * removeViews detach views and drop their entries. Callers pass screen coordinates, and
 * checkViewPosition shifts them by the root's own screen offset. The type constants choose the
 * background drawable in getHighlightView.
 */
package com.quatato.highlight;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatato.R;
import com.quatato.utils.ThemingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HighlightDrawer {

    /**
     * Type codes read by getHighlightView. NONE_TYPE has no case there, so it keeps the inflated
     * layout's own background.
     */
    static final int GROUP_ELEMENT_TYPE = 10;
    static final int CONTEXT_ELEMENT_TYPE = 2;
    static final int NONE_TYPE = 0;
    static final int INTERACTION_TYPE = 1;
    static final int INTERACTION_TYPE_WITH_TRACKING_ELEMENTS = 7;
    static final int INTERACTION_TYPE_WITHOUT_TRACKING_ELEMENTS = 9;
    static final int TRACKED_ELEMENT_TYPE = 3;
    static final int UNTRACKED_ELEMENT_TYPE = 4;
    static final int TRACKED_LINK_ELEMENT_TYPE = 5;
    static final int UNTRACKED_LINK_ELEMENT_TYPE = 6;
    private static HighlightDrawer highlightDrawer;
    /**
     * The list and the map hold the same overlays: the list keeps insertion order for changing
     * visibility in bulk, and the map finds a view by path. Reusing a path replaces its map entry,
     * but the list keeps both views.
     */
    private ArrayList<View> highlightingViews = new ArrayList<>();
    private Map<String, View> highlightingViewsPath = new ArrayMap<>();
    private static final int PREVIEW_MODE_TOP_LEVEL_BORDER = 8;


    /**
     * Creates the instance lazily. The lock means that concurrent first calls create only one
     * instance.
     */
    public static synchronized HighlightDrawer getInstance(){
        if(highlightDrawer == null){
            highlightDrawer = new HighlightDrawer();
        }
        return highlightDrawer;
    }

    private HighlightDrawer(){
    }

    /**
     * valueY is {top, bottom} in the form calculateMinAndMaxY returns. Alpha is set to 0.5 here,
     * and getHighlightView raises it to 1.
     */
    static View getTemplateView(Activity context, int width, int height, int marginLeft, int marginTop, int valueY[]) {
        View recordedElementFrame = ThemingUtil.getOneThemedLayoutInflater(context).inflate(R.layout.oneres_element_highlight, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Clip the view to the vertical range given by valueY
        if(marginTop >= valueY[0] && marginTop + height <= valueY[1]) {
            params.height = height;
        } else if(marginTop < valueY[0]) {
            params.height = height - valueY[0] + marginTop;
            marginTop = valueY[0];
        } else {
            // Here the view runs past valueY[1] and is cut to end there. A view that overflows
            // both bounds takes the branch above, so only its top is clipped.
            params.height = valueY[1] - marginTop;
        }
        params.width = width;
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        recordedElementFrame.setAlpha(0.5f);
        recordedElementFrame.setLayoutParams(params);

        // The margins are screen coordinates until this call converts them to be relative to the
        // root.
        return HighlightDrawer.checkViewPosition(context, recordedElementFrame);
    }

    Map<String, View> getHighlightingViews() {
        return highlightingViewsPath;
    }

    void showViewOnScreen(Activity activity, String path, View view){
        highlightingViewsPath.put(path, view);
        highlightingViews.add(view);
        getDecorView(activity).addView(view);
    }

    /**
     * Subtracts the root's screen offset from the margins, so that a root not at the screen origin
     * still shows the overlay at the intended screen spot. Example: with the root at (0, 75), a
     * topMargin of 300 becomes 225.
     */
    private static View checkViewPosition(Activity activity, View view) {
        ViewGroup rootView = getDecorView(activity);
        int position[] = getParentPositionOnScreen(rootView);
        if(position[0] != 0 || position[1] != 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            int topMargin = layoutParams.topMargin;
            int leftMargin = layoutParams.leftMargin;
            layoutParams.leftMargin = leftMargin - position[0];
            layoutParams.topMargin = topMargin - position[1];
            view.setLayoutParams(layoutParams);
        }
        return view;
    }

    /**
     * Only detaches the view; unlike the path overload, it leaves the list and the map untouched.
     */
    static void removeViewFromScreen(Activity activity, View recordedElementFrameLayout){
        getDecorView(activity).removeView(recordedElementFrameLayout);
    }

    void removeViewFromScreen(Activity activity, String path, View recordedElementFrameLayout){
        removeViewFromScreen(activity, recordedElementFrameLayout);
        highlightingViewsPath.remove(path);
        highlightingViews.remove(recordedElementFrameLayout);
    }


    /**
     * Returns the window's decor view when it sits at the screen origin. Otherwise it climbs from
     * the content view's root through ViewGroup parents until one sits at (0, 0) or none is left,
     * and returns the last one reached.
     */
    public static ViewGroup getDecorView(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int position[] = getParentPositionOnScreen(decorView);

        if(position[0] != 0 || position[1] != 0) {
            // Walk up from the content root until a view positioned at the screen origin is found
            View view = activity.findViewById(android.R.id.content);
            decorView = (ViewGroup) view.getRootView();
            position = getParentPositionOnScreen(decorView);
            while((position[0] != 0 || position[1] != 0) && decorView.getParent() != null && decorView.getParent() instanceof ViewGroup) {
                decorView = (ViewGroup) decorView.getParent();
                position = getParentPositionOnScreen(decorView);
            }
            return decorView;
        } else {
            return decorView;
        }
    }

    /**
     * Detaches through the static overload, which does not change the list, so the index loop sees
     * every entry. Both registries are cleared afterwards.
     */
    void removeViews(Activity activity){
        for (int i = 0; i < highlightingViews.size(); i++)
            removeViewFromScreen(activity, highlightingViews.get(i));
        highlightingViews.clear();
        highlightingViewsPath.clear();
    }

    View getHighlightViewByPath(String path) {
        return highlightingViewsPath.get(path);
    }

    /**
     * Adds a full-display overlay whose empty click listener consumes taps, so they do not reach
     * the views underneath. The fixed path means a second call replaces the map entry for that
     * path.
     */
    void addTransparentView(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        View highlightView = HighlightDrawer.getTemplateView(activity, size.x, size.y, 0, 0, new int[]{0, size.y});
        highlightView.setBackgroundResource(android.R.color.transparent);
        // Swallows clicks so they do not reach the views underneath
        highlightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        showViewOnScreen(activity, "transparent_view", highlightView);
    }

    /**
     * Below API 17 the border covers the whole getSize display. From API 17 its height is the
     * content height plus the status bar, plus an action bar found outside the content view. It is
     * clipped to calculateMinAndMaxY's bottom bound over the content view, with the top bound
     * forced to the status bar height.
     */
    void showPreviewHighlightBorder(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        View highlightView;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            highlightView = getHighlightView(HighlightDrawer.PREVIEW_MODE_TOP_LEVEL_BORDER, activity, size.x, size.y, 0, 0, new int[]{0, size.y});
        } else {
            List<View> viewList = new ArrayList<>();
            viewList.add(activity.findViewById(android.R.id.content));
            int [] valueY = ActionBarFinder.calculateMinAndMaxY(activity, viewList);
            valueY[0] = ActionBarFinder.getStatusBarHeight(activity);
            // Example: content 1600, status bar 63 and action bar 147 give a height of 1810 at
            // marginTop 0. getTemplateView then clips the top, so the view is 1747 high and starts
            // at 63.
            size.y = activity.findViewById(android.R.id.content).getHeight() + valueY[0];
            View view = ActionBarFinder.findActionBar(activity, activity.findViewById(android.R.id.content));
            if(view != null) {
                size.y += view.getHeight();
            }
            highlightView = getHighlightView(HighlightDrawer.PREVIEW_MODE_TOP_LEVEL_BORDER, activity, size.x, size.y, 0, 0, valueY);
        }
        // Unlike addTransparentView, no click listener is set here, and the view is made
        // non-clickable and non-focusable.
        highlightView.setClickable(false);
        highlightView.setFocusable(false);
        showViewOnScreen(activity, "preview_highlight", highlightView);
    }

    /**
     * Returns a new {x, y} array holding the view's top-left corner in screen pixels.
     */
    public static int[] getParentPositionOnScreen(View view) {
        int[] viewCoords = new int[2];
        view.getLocationOnScreen(viewCoords);
        return viewCoords;
    }

    /**
     * CONTEXT_ELEMENT_TYPE and TRACKED_LINK_ELEMENT_TYPE share a drawable. Any code without a case
     * keeps the template's background, now at full alpha.
     */
    static View getHighlightView(int type, Activity activity, int width, int height, int marginLeft, int marginTop, int valueY[]) {
        View highlightView = getTemplateView(activity, width, height, marginLeft, marginTop, valueY);
        highlightView.setAlpha(1.0f);
        switch (type) {
            case HighlightDrawer.INTERACTION_TYPE:
                highlightView.setBackgroundResource(R.drawable.oneres_highlight_area_background);
                break;
            case HighlightDrawer.CONTEXT_ELEMENT_TYPE:
                highlightView.setBackgroundResource(R.drawable.oneres_highlight_tracked_element_background);
                break;
            case HighlightDrawer.TRACKED_ELEMENT_TYPE:
                highlightView.setBackgroundResource(R.drawable.oneres_highlight_element_green_border_fill);
                break;
            case HighlightDrawer.UNTRACKED_ELEMENT_TYPE:
                highlightView.setBackgroundResource(R.drawable.oneres_highlight_element_orange_border_fill);
                break;
            case HighlightDrawer.TRACKED_LINK_ELEMENT_TYPE:
                highlightView.setBackgroundResource(R.drawable.oneres_highlight_tracked_element_background);
                break;
            case HighlightDrawer.UNTRACKED_LINK_ELEMENT_TYPE:
                highlightView.setBackgroundResource(R.drawable.oneres_highlight_untracked_element_background);
                break;
            case HighlightDrawer.INTERACTION_TYPE_WITH_TRACKING_ELEMENTS:
                highlightView.setBackgroundResource(R.drawable.oneres_highlight_area_background_with_green_border);
                break;
            case HighlightDrawer.PREVIEW_MODE_TOP_LEVEL_BORDER:
                highlightView.setBackgroundResource(R.drawable.oneres_highlight_preview_mode_border);
                break;
            case HighlightDrawer.GROUP_ELEMENT_TYPE:
                highlightView.setBackgroundResource(R.drawable.oneres_highlight_element_green_border);
                break;
            case HighlightDrawer.INTERACTION_TYPE_WITHOUT_TRACKING_ELEMENTS:
                highlightView.setBackgroundResource(R.drawable.oneres_blue_border_for_interaction);
                break;
        }
        return highlightView;
    }

    /**
     * Hides the views with GONE but neither detaches nor unregisters them, so visibleViews and
     * visibleView can bring them back.
     */
    void dismissViews() {
        for (int i = 0; i < highlightingViews.size(); i++) {
            highlightingViews.get(i).setVisibility(View.GONE);
        }
    }

    void visibleViews() {
        for (int i = 0; i < highlightingViews.size(); i++) {
            highlightingViews.get(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A key that is not registered is ignored.
     */
    void visibleView(String key) {
        if(highlightingViewsPath.containsKey(key)) {
            View view= highlightingViewsPath.get(key);
            view.setVisibility(View.VISIBLE);
        }
    }
}
