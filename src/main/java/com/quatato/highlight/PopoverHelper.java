/*
 * Manages one admin popover for a selected element. showPopover builds and shows it once;
 * rerunPopover and updatePopoverFromNewContext rebuild or refresh it after the activity context
 * changes, using the item given to replaceElementItem. A private dismiss listener resets the
 * shared open state, path, popover and item together when the popover closes. setValueY and
 * setDismissListener must be called before showPopover, since it reads valueY[0] and copies the
 * current listener into the popover's dismiss handler.
 */
package com.quatato.highlight;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.quatato.R;
import com.quatato.pokerchip.OnePokerChip;
import com.quatato.popover.EditRegionNameDialog;
import com.quatato.popover.PopoverWithSegmentedRadioButton;
import com.quatato.popover.RegionMetaInformation;
import com.quatato.popover.segmented.PopoverTabs;
import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

public class PopoverHelper {

    /**
     * Guards showPopover: while true, further calls only store the helper and create nothing.
     */
    private boolean isPopoverOpen;
    private PopoverWithSegmentedRadioButton adminPopover;

    /**
     * Path of the element whose popover is open, reset to empty when it is dismissed; compared in
     * checkPopoverAfterRotation.
     */
    private String viewIdForPopover = "";

    private ElementItem elementItem;

    /**
     * Set by replaceElementItem and cleared once the popover or dim view has been redrawn with the
     * new item.
     */
    private boolean dimViewNeedsRedrawing;
    private HighlightHelper highlightHelper;
    private PopoverWithSegmentedRadioButton.OnDismissListener onDismissListener;

    public void setValueY(int[] valueY) {
        this.valueY = valueY;
    }

    /**
     * Only index 0 is read, as the popover's action bar height.
     */
    private int[] valueY;

    public PopoverHelper() {
        isPopoverOpen = false;
        adminPopover = null;
        dimViewNeedsRedrawing = false;
    }

    void setPopoverOpen(boolean popoverOpen) {
        isPopoverOpen = popoverOpen;
    }

    /**
     * True only when finalId matches the open popover's path and the popover object still exists;
     * isRotated does not affect the result.
     */
    boolean checkPopoverAfterRotation(boolean isRotated, String finalId) {
        if (viewIdForPopover.equals(finalId) && adminPopover != null) {
            // Re do Popover
            return true;
        }
        return false;
    }

    boolean isDimViewNeedsRedrawing() {
        return dimViewNeedsRedrawing;
    }

    ElementItem getElementItem() {
        return elementItem;
    }

    void replaceElementItem(ElementItem otherItem) {
        elementItem = otherItem;
        dimViewNeedsRedrawing = true;
    }

    public void showPopover(Activity activity,
                            final HighlightHelper highlightHelper,
                            ElementItem elementItem,
                            boolean isRegion,
                            int bottomScreen) {
        this.highlightHelper = highlightHelper;
        if (!isPopoverOpen) {
            viewIdForPopover = elementItem.getPath();
            adminPopover = new PopoverWithSegmentedRadioButton(highlightHelper, activity, elementItem, isRegion, bottomScreen, elementItem.isGroup());
            // Each popover gets its own wrapper that captures the listener current at this moment,
            // so a listener set later is not forwarded for this popover.
            PopoverDismissListener popoverDismissListener = new PopoverDismissListener();
            popoverDismissListener.setOnDismissListener(onDismissListener);
            adminPopover.setOnDismissListener(popoverDismissListener);
            OnePokerChip.hide(true);
            adminPopover.setActionBarHeight(valueY[0]);
            isPopoverOpen = true;
            adminPopover.show(elementItem.getElementView(), false, elementItem.getActionBarHeight());
            if(adminPopover.getContainerView() != null) {
                // Tapping the name area opens the rename dialog, using the helper's activity at
                // tap time.
                adminPopover.getContainerView().findViewById(R.id.text_element_name_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditRegionNameDialog(highlightHelper.getActivity(), adminPopover);
                    }
                });
            }
        }
    }

    /**
     * adminPopover must still exist here. The element item is always rebound, but the popover is
     * rebuilt and its dismiss wrapper replaced only when replaceElementItem flagged a change.
     */
    void rerunPopover(Activity activity, int bottomScreen) {
        adminPopover.setElementItem(elementItem);
        if (dimViewNeedsRedrawing) {
            adminPopover.rerunPopover(activity, elementItem.getElementView(), elementItem.getActionBarHeight(), bottomScreen);
            PopoverDismissListener popoverDismissListener = new PopoverDismissListener();
            popoverDismissListener.setOnDismissListener(onDismissListener);
            adminPopover.setOnDismissListener(popoverDismissListener);
            dimViewNeedsRedrawing = false;
        }

        // rebind updated highlight helper for Edit region name dialog
        Fragment fragmentByTag = activity.getFragmentManager().findFragmentByTag("EditRegionNameDialog");
        // The tag matches the one used in showEditRegionNameDialog, so a rename dialog still open
        // after a context change is pointed at the current helper.
        if (fragmentByTag != null && fragmentByTag instanceof EditRegionNameDialog) {
            ((EditRegionNameDialog) fragmentByTag).setHighlightHelper(highlightHelper);
        }
    }

    /**
     * Updates the popover from the new context
     * @param activity - the environment
     * @param dimViewHelper - the actual drawer
     * @param bottomScreen - bottom of the screen
     */
    void updatePopoverFromNewContext(Activity activity, final DimViewHelper dimViewHelper, int bottomScreen) {

        // A showing popover keeps its window; only the dim view is redrawn, by removing and
        // re-adding it, before the refresh. A hidden one is rebuilt through rerunPopover.
        if (this.adminPopover.isShowing()) {
            if (dimViewNeedsRedrawing) {
                dimViewHelper.removeDimView(activity);
                dimViewHelper.showDimView(activity, this.elementItem);
                dimViewNeedsRedrawing = false;
            }
            //Refreshing popover
            this.adminPopover.refreshPopover();
        } else {
            rerunPopover(activity, bottomScreen);
        }
    }


    private void showEditRegionNameDialog(Activity activity, PopoverWithSegmentedRadioButton adminPopover) {
        RegionMetaInformation regionMetaInformation = adminPopover.getRegionMetaInformation();
        // Without region meta information the dialog is not opened and only an error is logged.
        if (regionMetaInformation != null) {

            EditRegionNameDialog editRegionNameDialog = EditRegionNameDialog.getInstance(highlightHelper, regionMetaInformation);
            editRegionNameDialog.show(activity.getFragmentManager(), "EditRegionNameDialog");

        } else {
            QuatatoLogger.errorLog("Failed to open Edit region name dialog: insufficient data");
        }
    }

    void dismissAllowingStateLoss() {
        if (adminPopover != null)
            adminPopover.dismissAllowingStateLoss();
    }

    void setDismissListener(PopoverWithSegmentedRadioButton.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Drops the listener and item but keeps the popover reference and the open flag.
     */
    void clearPopover() {
        onDismissListener = null;
        elementItem = null;
        if (adminPopover != null)
            adminPopover.clear();
    }

    void onActivityDestroyed() {
        if (adminPopover != null) {
            onDismissListener = null;
            adminPopover.onActivityDestroyed();
        }
    }

    /**
     * Valid only while adminPopover exists; dismissal sets it to null.
     */
    public View getPopoverView() {
        return adminPopover.getContainerView();
    }

    public PopoverTabs getCurrentTab() {
        return adminPopover.getCurrentTab();
    }

    private class PopoverDismissListener implements PopoverWithSegmentedRadioButton.OnDismissListener {

        private PopoverWithSegmentedRadioButton.OnDismissListener onDismissListener;

        void setOnDismissListener(PopoverWithSegmentedRadioButton.OnDismissListener onDismissListener){
            this.onDismissListener = onDismissListener;
        }

        @Override
        public void onDismiss() {
            // Undoes the hide done in showPopover and resets the open state so the next
            // showPopover creates a new popover.
            OnePokerChip.show(true);
            viewIdForPopover = "";
            isPopoverOpen = false;
            adminPopover = null;
            elementItem = null;

            if(onDismissListener != null){
                onDismissListener.onDismiss();
                // Cleared after forwarding so a repeated dismiss does not notify the outer
                // listener twice.
                onDismissListener = null;
            }
        }

    }
}
