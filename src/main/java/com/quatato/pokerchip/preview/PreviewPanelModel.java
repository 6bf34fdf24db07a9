/*
 * Drives the preview-mode panel. Callers first store launchpad and live details, point counts and
 * per-item enable flags. showPanel then builds a fresh PreviewPanelView, copies those values into
 * it, registers for TID updates and adds a dim layer behind it. Taps on a mode item, on exit, on
 * the dim layer, or an outside dismissal all report a mode to the OnPreviewModeChangeListener.
 * closePanel then removes the view, the dim layer and the TID listener, and drops the activity
 * reference.
 */
package com.quatato.pokerchip.preview;

import android.app.Activity;
import android.view.View;

import com.quatato.OneInternalProvider;
import com.quatato.R;
import com.quatato.highlight.DimViewHelper;
import com.quatato.interfaces.OneTidUpdateListener;

/**
 * Preview Panel Model
 */
public class PreviewPanelModel implements View.OnClickListener  {
    /**
     * Set by showPanel and cleared by closePanel, so it is non-null only while a panel is showing.
     */
    private Activity activity;
    private PreviewPanelView previewPanelView;
    private OnPreviewModeChangeListener previewModeChangeListener;
    /**
     * Mode passed to showPanel; onClick compares against it but never updates it, because the
     * panel closes right after a selection.
     */
    private int currentMode = -1;
    private String launchpadName = "";
    private String liveName = "";
    private String launchpadDate = "";
    private String liveDate = "";
    private int trackersCount = 0;
    private int capturesCount = 0;
    private int optimizationsCount = 0;
    private View dimView;
    /**
     * Indexed 0 works, 1 launchpad, 2 live; passed to the view as is by showPanel.
     */
    private boolean[] visibleInformation;
    private OneTidUpdateListener oneTidUpdateListener = null;

    /**
     * Set launchpad information
     * @param name launchpad name
     * @param date launchpad date
     */
    public void setLaunchpadInformation(String name, String date){
        launchpadName = name;
        launchpadDate = date;
    }

    /**
     * Set live information
     * @param name live name
     * @param date live date
     */
    public void setLiveInformation(String name, String date){
        liveName = name;
        liveDate = date;
    }

    /**
     * Set point counts
     * @param pointsCount capturePointCounts {trackersCount,capturesCount,optimizationsCount}
     */
    public void setPointCounts(int[] pointsCount){
        // The array must hold at least three entries in this order; a shorter one throws
        // ArrayIndexOutOfBoundsException.
        trackersCount = pointsCount[0];
        capturesCount = pointsCount[1];
        optimizationsCount = pointsCount[2];
    }

    /**
     * Set visible information on preview mode panel
     * @param visibleInformation flag for visibility
     */
    public void setVisibleInformation(boolean[] visibleInformation){
        this.visibleInformation = visibleInformation;
    }

    /**
     * Show Preview Mode Panel
     * @param activity activity to show panel
     * @param currentMode current mode
     * @param tid current TID
     * @param previewId current snapshot ID
     * @param listener listener fot change preview mode
     */
    public void showPanel(final Activity activity, final int currentMode, final String tid,
                          final String previewId, final OnPreviewModeChangeListener listener){
        this.activity = activity;
        previewModeChangeListener = listener;
        this.currentMode = currentMode;

        // A new view is built on every showPanel, so values stored through the setters above are
        // read again each time the panel is shown.
        previewPanelView = new PreviewPanelView(this);
        // Must come before the setters below, which look up views in the bars it inflates.
        previewPanelView.createPanelView(activity);
        previewPanelView.setCurrentMode(currentMode);
        previewPanelView.setLaunchpadInformation(launchpadName, launchpadDate);
        previewPanelView.setLiveInformation(liveName, liveDate);
        previewPanelView.setVisibleInformation(visibleInformation);
        previewPanelView.setTID(tid, previewId);
        previewPanelView.setCapturesCount(capturesCount);
        previewPanelView.setTrackersCount(trackersCount);
        previewPanelView.setOptimizationsCount(optimizationsCount);

        // Keeps the TID line current while the panel is open, reusing the snapshot ID given here.
        oneTidUpdateListener = new OneTidUpdateListener() {
            @Override
            public void oneTidUpdate(String tid) {
                previewPanelView.setTID(tid, previewId);
            }
        };
        OneInternalProvider.providePreferencesManager().addOneTidUpdateListener(oneTidUpdateListener);

        // The dim layer covers the activity behind the panel; tapping it reports the unchanged
        // mode and closes at once, with no delay.
        dimView = DimViewHelper.addDimViewForActivity(activity);
        dimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPreviewModeChange(currentMode);
                closePanel();
            }
        });

        previewPanelView.showPanelView();
    }

    /**
     * Close Preview Mode Panel
     */
    public void closePanel(){
        // Order matters: the view sets its own closing flag before dismissing its popups, so the
        // dismiss callback does not call back into onClick.
        if (previewPanelView != null)
            previewPanelView.closePanelView();
        DimViewHelper.removeDimViewForActivity(activity, dimView);
        removeOneTIDUpdateListener();
        // Clearing these releases the activity and views; a later showPanel rebuilds them all.
        activity = null;
        dimView = null;
        previewPanelView = null;
    }

    /**
     * Remove One TID update
     */
    public void removeOneTIDUpdateListener() {
        if (oneTidUpdateListener != null)
            OneInternalProvider
                    .providePreferencesManager()
                    .removeOneTidUpdateListener(oneTidUpdateListener);
    }

    // Modes: 0 works, 1 launchpad, 2 live
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preview_panel_works_item) {
            previewModeChangeListener.onPreviewModeChange(0);
            // Tapping the item that is already active leaves its styling alone; otherwise the old
            // item is reset before the new one is highlighted. For example, going from launchpad
            // to works reports 0, resets item 1, then marks item 0 active.
            if (currentMode != 0)
                previewPanelView.setInactiveItem(currentMode);
            previewPanelView.setCurrentMode(0);
        } else if (view.getId() == R.id.preview_panel_launchpad_item) {
            previewModeChangeListener.onPreviewModeChange(1);
            if (currentMode != 1)
                previewPanelView.setInactiveItem(currentMode);
            previewPanelView.setCurrentMode(1);
        } else if (view.getId() == R.id.preview_panel_live_item) {
            previewModeChangeListener.onPreviewModeChange(2);
            if (currentMode != 2)
                previewPanelView.setInactiveItem(currentMode);
            previewPanelView.setCurrentMode(2);
        }else if (view.getId() == R.id.preview_panel_exit_item)
            previewModeChangeListener.onPreviewModeChange(OnPreviewModeChangeListener.EXIT);
        else
            previewModeChangeListener.onPreviewModeChange(currentMode);

        // Covers the exit tap and any other view, including the bottom bar passed in by the
        // popup's dismiss callback, which reports the current mode. The close runs 100 ms later,
        // after this click has been handled.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                closePanel();
            }
        }, 100);
    }

    /**
     * Sends a tap through onClick as if the exit item had been pressed, so the listener receives
     * EXIT and the panel closes.
     */
    public void clickOnExit(){
        onClick(previewPanelView.findViewById(R.id.preview_panel_exit_item));
    }

    /**
     * On preview mode change
     */
    public interface OnPreviewModeChangeListener {
        /** Exit preview mode */
        int EXIT = 3;

        /**
         * Preview mode did changed
         * @param selectedMode selected mode.
         */
        void onPreviewModeChange(int selectedMode);
    }
}
