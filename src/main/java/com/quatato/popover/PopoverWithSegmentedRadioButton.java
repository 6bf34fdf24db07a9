package com.quatato.popover;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quatato.AdminModeWebCacheAdapter;
import com.quatato.DesignTimeNetworkController;
import com.quatato.NetworkController;
import com.quatato.NetworkOperationUICallback;
import com.quatato.R;
import com.quatato.adminscreens.ProgressAlertManager;
import com.quatato.connectivity.entitys.Captures;
import com.quatato.connectivity.entitys.InteractionData;
import com.quatato.connectivity.entitys.TrackingPointData;
import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;
import com.quatato.highlight.HighlightHelper;
import com.quatato.pokerchip.OnePokerChip;
import com.quatato.popover.segmented.PopoverTabs;
import com.quatato.trackoption.TrackOptionActivity;
import com.quatato.utils.ElementItem;
import com.quatato.utils.ElementPathHelper;

/**
 * The admin popover of a highlighted element or interaction (region). Its tabs list the points of
 * the element, of its interaction and of the list-item group the element repeats in; from them a
 * point is added or edited (in TrackOptionActivity) or deleted, and the header opens the region
 * rename (wired by PopoverHelper). After a delete the interaction contexts are loaded again and
 * HighlightHelper redraws, which refreshes this popover.
 */
public class PopoverWithSegmentedRadioButton extends PopupWindows {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final HighlightHelper highlightHelper;
    private ElementItem elementItem;
    private final boolean isRegion;
    private final boolean isGroup;
    private int bottomScreen;
    /**
     * The top of the highlighted band (min Y of the interactions); the popover is kept below it.
     */
    private int actionBarHeight;
    private PopoverTabs currentTab;

    public PopoverWithSegmentedRadioButton(HighlightHelper highlightHelper, Activity activity, ElementItem elementItem,
                                           boolean isRegion, int bottomScreen, boolean isGroup) {
        super(activity);
        this.highlightHelper = highlightHelper;
        this.elementItem = elementItem;
        this.isRegion = isRegion;
        this.bottomScreen = bottomScreen;
        this.isGroup = isGroup;
        currentTab = getStartTab(elementItem, isRegion, isGroup);
    }

    /**
     * A region opens on its own tab; an element of a list item that only its group's points mark
     * opens on the group tab; any other element on the element tab.
     */
    static PopoverTabs getStartTab(ElementItem elementItem, boolean isRegion, boolean isGroup) {
        if (isRegion) {
            return PopoverTabs.REGION_TAB;
        }
        if (isGroup && elementItem.isGroupPoint() && !elementItem.isInInteractionContext()) {
            return PopoverTabs.GROUP_TAB;
        }
        return PopoverTabs.ELEMENT_TAB;
    }

    /**
     * Which points a tab lists: the region tab those of the interaction itself (no path), the
     * group tab the repeating ("LI*") points that match the element in its list item, the element
     * tab those on the element (or, for a list item's filling child, on the list item).
     */
    static boolean isPointOfTab(String pointPath, ElementItem elementItem, PopoverTabs tab) {
        switch (tab) {
            case REGION_TAB:
                return pointPath == null;
            case GROUP_TAB:
                int position = ElementPathHelper.getListItemPosition(elementItem.getPath());
                return pointPath != null && position != -1 && pointPath.contains("LI*")
                        && ElementPathHelper.getGroupPathForListItemPosition(pointPath, position).equals(elementItem.getPath());
            default:
                return elementItem.getPath().equals(pointPath)
                        || (elementItem.canAddListItemTrackingPoint() && elementItem.getParentElement() != null
                        && elementItem.getParentElement().getPath().equals(pointPath));
        }
    }

    /**
     * The repeating path of the element's group: its last list item segment becomes "LI*".
     */
    static String getGroupPath(String elementPath) {
        return elementPath.replaceFirst("(.*/LI)\\d+(?=/|$)", "$1*");
    }

    public void setActionBarHeight(int actionBarHeight) {
        this.actionBarHeight = actionBarHeight;
    }

    public void setElementItem(ElementItem elementItem) {
        this.elementItem = elementItem;
    }

    public void setOnDismissListener(final OnDismissListener onDismissListener) {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopoverWithSegmentedRadioButton.this.onDismiss();
                onDismissListener.onDismiss();
            }
        });
    }

    /**
     * Shows the popover below the element, or above it when there is no room below, inside the
     * highlighted band. The content view is inflated once and kept, so the header listener that
     * PopoverHelper sets stays across reruns.
     */
    public void show(View anchor, boolean isRerun, int elementActionBarHeight) {
        if (rootView == null) {
            setContentView(R.layout.oneres_popover);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        bindContent();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        preShow(width);
        rootView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = rootView.getMeasuredHeight();
        int[] position = new int[2];
        anchor.getLocationOnScreen(position);
        int top = position[1] - elementActionBarHeight;
        int bottom = position[1] + anchor.getHeight();
        int y;
        if (bottom + height <= bottomScreen) {
            y = bottom;
        } else if (top - height >= actionBarHeight) {
            y = top - height;
        } else {
            y = Math.max(actionBarHeight, bottomScreen - height);
        }
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, y);
        // HighlightHelper highlights a clicked region itself before the first show.
        if (isRerun || !isRegion) {
            highlightHelper.processingChangePopoverTab(elementItem, currentTab);
        }
    }

    public void rerunPopover(Activity activity, View anchor, int elementActionBarHeight, int bottomScreen) {
        this.bottomScreen = bottomScreen;
        init(activity);
        show(anchor, true, elementActionBarHeight);
    }

    /**
     * Called after the interaction contexts were loaded again and the highlights redrawn.
     */
    public void refreshPopover() {
        bindContent();
        highlightHelper.processingChangePopoverTab(elementItem, currentTab);
        if (currentTab == PopoverTabs.GROUP_TAB) {
            highlightHelper.updateHighlightForGroup(elementItem);
        } else if (currentTab == PopoverTabs.ELEMENT_TAB) {
            highlightHelper.updateHighlightForElement(elementItem);
        }
    }

    public View getContainerView() {
        return rootView;
    }

    public PopoverTabs getCurrentTab() {
        return currentTab;
    }

    /**
     * The region to rename; only while the region tab shows and its context is loaded.
     */
    public RegionMetaInformation getRegionMetaInformation() {
        InteractionData data = getInteractionData();
        if (currentTab != PopoverTabs.REGION_TAB || data == null) {
            return null;
        }
        return new RegionMetaInformation(data.getId(), elementItem.getInteractionName(), data.getName());
    }

    /**
     * The activity is left: the window goes without telling the dismiss listener, so PopoverHelper
     * keeps this popover to rerun it.
     */
    public void clear() {
        dismissQuietly();
    }

    public void onActivityDestroyed() {
        dismissQuietly();
    }

    private void dismissQuietly() {
        if (window != null) {
            window.setOnDismissListener(null);
            dismissAllowingStateLoss();
        }
    }

    private InteractionData getInteractionData() {
        InteractionRegionResponse response = AdminModeWebCacheAdapter.getCachedContextResponseForInteraction(elementItem.getInteractionName());
        return response != null ? response.getData() : null;
    }

    private String getTitle(InteractionData data) {
        if (currentTab == PopoverTabs.REGION_TAB) {
            return data != null ? data.getName() : elementItem.getInteractionName();
        }
        return elementItem.getPath().substring(elementItem.getPath().lastIndexOf('/') + 1);
    }

    private void bindContent() {
        final InteractionData data = getInteractionData();
        ((TextView) rootView.findViewById(R.id.popover_element_name)).setText(getTitle(data));

        RadioGroup tabs = (RadioGroup) rootView.findViewById(R.id.popover_tabs);
        tabs.setOnCheckedChangeListener(null);
        rootView.findViewById(R.id.popover_tab_element).setVisibility(isRegion ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.popover_tab_group).setVisibility(isGroup ? View.VISIBLE : View.GONE);
        tabs.check(currentTab == PopoverTabs.REGION_TAB ? R.id.popover_tab_region
                : currentTab == PopoverTabs.GROUP_TAB ? R.id.popover_tab_group : R.id.popover_tab_element);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeTab(checkedId == R.id.popover_tab_region ? PopoverTabs.REGION_TAB
                        : checkedId == R.id.popover_tab_group ? PopoverTabs.GROUP_TAB : PopoverTabs.ELEMENT_TAB);
            }
        });

        ViewGroup points = (ViewGroup) rootView.findViewById(R.id.popover_points);
        points.removeAllViews();
        if (data != null) {
            for (TrackingPointData trackingPoint : data.getTrackingPoints()) {
                if (isPointOfTab(trackingPoint.getPath(), elementItem, currentTab)) {
                    addPointRow(points, false, trackingPoint.getId(), trackingPoint.getName());
                }
            }
            for (Captures capturePoint : data.getCapturePoints()) {
                if (isPointOfTab(capturePoint.getPath(), elementItem, currentTab)) {
                    addPointRow(points, true, capturePoint.getId(), capturePoint.getName());
                }
            }
        }

        final boolean onRegion = currentTab == PopoverTabs.REGION_TAB;
        final String path = currentTab == PopoverTabs.GROUP_TAB ? getGroupPath(elementItem.getPath()) : elementItem.getPath();
        ElementPathHelper.ViewInformation viewInformation = elementItem.getViewInformation();
        View addTrackingPoint = rootView.findViewById(R.id.popover_add_tracking_point);
        addTrackingPoint.setVisibility(data != null && (onRegion || viewInformation.isTrackingOnTap()) ? View.VISIBLE : View.GONE);
        addTrackingPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPointEditor(false, null, onRegion ? "ON_LOAD" : "ON_CLICK", onRegion ? null : path);
            }
        });
        View addCapturePoint = rootView.findViewById(R.id.popover_add_capture_point);
        addCapturePoint.setVisibility(data != null && !onRegion && viewInformation.hasCapture() ? View.VISIBLE : View.GONE);
        addCapturePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPointEditor(true, null, null, path);
            }
        });
    }

    private void addPointRow(ViewGroup points, final boolean isCapture, final String pointId, String name) {
        View row = LayoutInflater.from(rootView.getContext()).inflate(R.layout.oneres_popover_point_item, points, false);
        ((TextView) row.findViewById(R.id.popover_point_label)).setText(rootView.getContext().getString(
                isCapture ? R.string.popover_capture_point : R.string.popover_tracking_point, name));
        row.findViewById(R.id.popover_point_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPointEditor(isCapture, pointId, null, null);
            }
        });
        row.findViewById(R.id.popover_point_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePoint(isCapture, pointId);
            }
        });
        points.addView(row);
    }

    private void changeTab(PopoverTabs tab) {
        if (tab != currentTab) {
            currentTab = tab;
            highlightHelper.processingChangePopoverTab(elementItem, tab);
            bindContent();
        }
    }

    private void openPointEditor(boolean isCapture, String pointId, String trackingPointType, String path) {
        InteractionData data = getInteractionData();
        TrackOptionActivity.start(activity, isCapture, data.getId(), elementItem.getInteractionName(), pointId,
                trackingPointType, path, elementItem.getViewInformation().getShortName(), getTitle(data));
    }

    private void deletePoint(boolean isCapture, String pointId) {
        InteractionData data = getInteractionData();
        NetworkOperationUICallback callback = ProgressAlertManager.getInstance().wrapInToProgressIndicator(new NetworkOperationUICallback() {
            @Override
            public void onSuccess(Object dataModel) {
            }

            @Override
            public void onSuccess() {
                reloadInteractionsContext();
            }

            @Override
            public void onFailure(int type, String message) {
                if (message != null && !message.isEmpty()) {
                    ProgressAlertManager.getInstance().showToast(message, Toast.LENGTH_LONG);
                }
            }
        });
        DesignTimeNetworkController controller = NetworkController.getInstance().getDesignTimeNetworkController();
        if (isCapture) {
            controller.deleteCapturePoint(data.getId(), elementItem.getInteractionName(), pointId, callback);
        } else {
            controller.deleteTrackingPoint(data.getId(), elementItem.getInteractionName(), pointId, callback);
        }
    }

    /**
     * The cache holds the points as last loaded, so a change is shown by loading the contexts
     * again; HighlightHelper then redraws and refreshes this popover. A failed load leaves no
     * context to draw, so admin highlighting stops as on any failed load.
     */
    private void reloadInteractionsContext() {
        NetworkController.getInstance().getDesignTimeNetworkController().loadInteractionsContext(
                ProgressAlertManager.getInstance().wrapInToProgressIndicator(new NetworkOperationUICallback() {
                    @Override
                    public void onSuccess(Object dataModel) {
                    }

                    @Override
                    public void onSuccess() {
                        highlightHelper.interactionContextUpdated();
                    }

                    @Override
                    public void onFailure(int type, String message) {
                        OnePokerChip.stopHighlight();
                    }
                }));
    }
}
