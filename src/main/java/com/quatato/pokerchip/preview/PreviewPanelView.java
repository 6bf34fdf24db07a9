/*
 * Builds and shows the two popup bars of the preview panel. The bottom bar holds the works,
 * launchpad, live and exit items, and their clicks go to the listener given at construction. The
 * top bar shows the TID and the point counts. createPanelView must run first, since every other
 * method reads the bars it inflates and the context it stores. closePanelView dismisses both bars
 * and drops every reference, so one instance serves only one showing.
 */
package com.quatato.pokerchip.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.quatato.NetworkController;
import com.quatato.R;
import com.quatato.highlight.ActionBarFinder;
import com.quatato.highlight.HighlightDrawer;
import com.quatato.utils.ThemingUtil;

/**
 * Preview Panel view
 */
public class PreviewPanelView {
    private Context context;
    private PopupWindow bottomPopupWindow;
    private PopupWindow topPopupWindow;
    private View bottomPanel = null;
    private View topPanel = null;
    private View.OnClickListener clickListener;
    /**
     * Set by closePanelView so the bottom popup's dismiss callback can tell its own close apart
     * from a dismissal by an outside touch or the back key.
     */
    private boolean isClose = false;
    /**
     * Last mode passed to setCurrentMode; the TID share link reads it at tap time to pick the
     * snapshot type.
     */
    private int currentMode = -1;

    /**
     * The listener, in practice the panel model, receives clicks from all four bottom items and
     * the dismiss callback.
     */
    PreviewPanelView(View.OnClickListener listener){
        clickListener = listener;
    }

    /**
     * Create panel view
     * @param context context for building the panel view
     */
    void createPanelView(Context context){
        // Kept for string lookups, density and starting the share intent; showPanelView casts it
        // to Activity, so it must be one.
        this.context = context;
        LayoutInflater inflater = ThemingUtil.getOneThemedLayoutInflater(context);
        // Inflated with no parent so each bar can later become the root of its own PopupWindow.
        bottomPanel = inflater.inflate(R.layout.oneres_preview_panel_bottom_bar, null);
        topPanel = inflater.inflate(R.layout.oneres_preview_panel_top_bar, null);
        bottomPanel.findViewById(R.id.preview_panel_works_item).setOnClickListener(clickListener);
        bottomPanel.findViewById(R.id.preview_panel_launchpad_item).setOnClickListener(clickListener);
        bottomPanel.findViewById(R.id.preview_panel_live_item).setOnClickListener(clickListener);
        bottomPanel.findViewById(R.id.preview_panel_exit_item).setOnClickListener(clickListener);
    }

    /**
     * Searches the bottom bar first and falls back to the top bar; returns null if neither holds
     * the id.
     */
    View findViewById(int id){
        View view = bottomPanel.findViewById(id);
        return view == null ? topPanel.findViewById(id) : view;
    }

    /**
     * Set current preview mode (0 works, 1 launchpad, 2 live)
     * @param mode current preview mode
     */
    void setCurrentMode(int mode){
        // Only highlights the given item and does not reset the previous one; callers use
        // setInactiveItem for that. Values other than 0 to 2 are stored without changing any view.
        currentMode = mode;
        switch (mode){
            case 0:
                bottomPanel.findViewById(R.id.img_flask_icon).setAlpha(1f);
                ((ImageView)bottomPanel.findViewById(R.id.img_flask_icon))
                        .setImageResource(R.drawable.oneres_flask_blue);
                bottomPanel.findViewById(R.id.preview_panel_works_item)
                        .setBackgroundResource(R.drawable.oneres_preview_menu_panel_active_item);
                ((AppCompatTextView)topPanel.findViewById(R.id.preview_panel_tid_text)).setHeight(
                        (int) (30 * context.getResources().getDisplayMetrics().density + 0.5f));
                topPanel.findViewById(R.id.preview_top_panel_separator).setVisibility(View.VISIBLE);
                topPanel.findViewById(R.id.preview_top_panel_content).setVisibility(View.VISIBLE);
                break;

            case 1:
                // Launchpad hides the separator and counts and doubles the TID line to 60 dp, so
                // at density 1.5 it becomes (int)(60 × 1.5 + 0.5) = 90 px.
                bottomPanel.findViewById(R.id.img_rocket_icon).setAlpha(1f);
                ((ImageView)bottomPanel.findViewById(R.id.img_rocket_icon))
                        .setImageResource(R.drawable.oneres_rocket_blue);
                bottomPanel.findViewById(R.id.preview_panel_launchpad_item)
                        .setBackgroundResource(R.drawable.oneres_preview_menu_panel_active_item);
                ((AppCompatTextView)topPanel.findViewById(R.id.preview_panel_tid_text)).setHeight(
                        (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f));
                topPanel.findViewById(R.id.preview_top_panel_separator).setVisibility(View.GONE);
                topPanel.findViewById(R.id.preview_top_panel_content).setVisibility(View.GONE);
                break;

            case 2:
                // Live is styled the same way as launchpad, but with the release icon.
                bottomPanel.findViewById(R.id.img_release_icon).setAlpha(1f);
                ((ImageView)bottomPanel.findViewById(R.id.img_release_icon))
                        .setImageResource(R.drawable.oneres_release_blue);
                bottomPanel.findViewById(R.id.preview_panel_live_item)
                        .setBackgroundResource(R.drawable.oneres_preview_menu_panel_active_item);
                ((AppCompatTextView)topPanel.findViewById(R.id.preview_panel_tid_text)).setHeight(
                        (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f));
                topPanel.findViewById(R.id.preview_top_panel_separator).setVisibility(View.GONE);
                topPanel.findViewById(R.id.preview_top_panel_content).setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Set inactive view
     * @param mode inactive preview mode
     */
    void setInactiveItem(int mode){
        // Undoes setCurrentMode for one item: 0.6 alpha, the white icon and the plain background.
        // The TID line height and the count row are left unchanged.
        switch (mode){
            case 0:
                bottomPanel.findViewById(R.id.img_flask_icon).setAlpha(0.6f);
                ((ImageView)bottomPanel.findViewById(R.id.img_flask_icon))
                        .setImageResource(R.drawable.oneres_flask_white);
                bottomPanel.findViewById(R.id.preview_panel_works_item)
                        .setBackgroundResource(R.drawable.oneres_preview_panel_item_background);
                break;

            case 1:
                bottomPanel.findViewById(R.id.img_rocket_icon).setAlpha(0.6f);
                ((ImageView)bottomPanel.findViewById(R.id.img_rocket_icon))
                        .setImageResource(R.drawable.oneres_rocket_white);
                bottomPanel.findViewById(R.id.preview_panel_launchpad_item)
                        .setBackgroundResource(R.drawable.oneres_preview_panel_item_background);
                break;

            case 2:
                bottomPanel.findViewById(R.id.img_release_icon).setAlpha(0.6f);
                ((ImageView)bottomPanel.findViewById(R.id.img_release_icon))
                        .setImageResource(R.drawable.oneres_release_white);
                bottomPanel.findViewById(R.id.preview_panel_live_item)
                        .setBackgroundResource(R.drawable.oneres_preview_panel_item_background);
                break;

            default:
                break;
        }
    }

    /**
     * Set launchpad information
     * @param name launchpad name
     * @param date launchpad date
     */
    void setLaunchpadInformation(String name, String date){
        ((AppCompatTextView) bottomPanel.findViewById(R.id.preview_panel_launchpad_name))
                .setText(context.getString(R.string.launchpad_label) + " " + name);
        ((AppCompatTextView) bottomPanel.findViewById(R.id.preview_panel_launchpad_date))
                .setText(context.getString(R.string.snapshot_taken) + " " + date);
    }

    /**
     * Set live information
     * @param name live name
     * @param date live date
     */
    void setLiveInformation(String name, String date){
        ((AppCompatTextView) bottomPanel.findViewById(R.id.preview_panel_live_name))
                .setText(context.getString(R.string.live_label) + " " + name);
        ((AppCompatTextView) bottomPanel.findViewById(R.id.preview_panel_live_date))
                .setText(context.getString(R.string.published) + " " + date);
    }

    /**
     * Set visible information on preview mode panel
     * @param visibleInformation flag for visibility
     */
    void setVisibleInformation(boolean[] visibleInformation){
        // The array needs at least three entries. A false entry disables the item and halves its
        // alpha; nothing here ever re-enables an item.
        if (!visibleInformation[0]) {
            bottomPanel.findViewById(R.id.preview_panel_works_item).setEnabled(false);
            bottomPanel.findViewById(R.id.preview_panel_works_item).setAlpha(0.5f);
        }
        // The model calls this after setLaunchpadInformation, so the empty description replaces
        // the snapshot date just written.
        if (!visibleInformation[1]) {
            bottomPanel.findViewById(R.id.preview_panel_launchpad_item).setEnabled(false);
            bottomPanel.findViewById(R.id.preview_panel_launchpad_item).setAlpha(0.5f);
            ((AppCompatTextView) bottomPanel.findViewById(R.id.preview_panel_launchpad_date))
                    .setText(context.getString(R.string.empty_launchpad_description));

        }
        if (!visibleInformation[2]) {
            bottomPanel.findViewById(R.id.preview_panel_live_item).setEnabled(false);
            bottomPanel.findViewById(R.id.preview_panel_live_item).setAlpha(0.5f);
            ((AppCompatTextView) bottomPanel.findViewById(R.id.preview_panel_live_date))
                    .setText(context.getString(R.string.empty_live_description));
        }
    }

    /**
     * Set tracker count text
     * @param count number of trackers
     */
    void setTrackersCount(int count){
        // All three count setters go through setTopPanelText and therefore do nothing once the top
        // bar has been released.
        setTopPanelText(R.id.track_count, String.valueOf(count));
    }

    /**
     * Set captures count
     * @param count number of captures
     */
    void setCapturesCount(int count){
        setTopPanelText(R.id.capture_count, String.valueOf(count));
    }

    /**
     * Set the number of optimizations
     * @param count number of optimizations
     */
    void setOptimizationsCount(int count){
        setTopPanelText(R.id.optimise_count, String.valueOf(count));
    }

    /**
     * Set TID for current snapshot; tapping it shares a monitor link
     * @param tid current TID
     * @param previewId current snapshot ID
     */
    void setTID(final String tid, final String previewId){
        // The click handler is attached only when the TID is non-empty, so an empty TID shows the
        // label without a share action.
        setTopPanelText(R.id.preview_panel_tid_text, "TID:" + "  " + tid);
        if (tid != null && !tid.isEmpty())
            topPanel.findViewById(R.id.preview_panel_tid_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkController networkController = NetworkController.getInstance();
                    // The link is built when the TID is tapped, so it uses the host, workspace and
                    // current mode from that moment. It places the TID and snapshot ID as query
                    // values.
                    StringBuilder builder = new StringBuilder(networkController.getHostName());
                    builder.append("/one/app/#/");
                    builder.append(networkController.getWorkspaceId());
                    builder.append("/test/monitor");
                    builder.append("?tid=").append(tid);
                    builder.append("&snapshot=").append(previewId);
                    builder.append("&autoRefresh&monitorMe=false&selectedSnapshotType=");
                    // A mode outside 0 to 2 appends nothing, which leaves selectedSnapshotType
                    // empty in the link.
                    switch (currentMode){
                        case 0:
                            builder.append("works");
                            break;
                        case 1:
                            builder.append("launchpad");
                            break;
                        case 2:
                            builder.append("live");
                            break;
                    }
                    builder.append("&panels=0:data_adapter:customerMetaData:default:,1:::default:,2:::default:&summaryPanelExpanded&ck=");

                    // Sends the link as plain text through ACTION_SEND, which lets the user pick
                    // an app to share it with.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);
                }
            });
    }

    private void setTopPanelText(int viewID, String text){
        // Skips the update after closePanelView has cleared the top bar, so a late TID update does
        // nothing.
        if (topPanel != null)
        ((AppCompatTextView)topPanel.findViewById(viewID)).setText(String.valueOf(text));
    }

    /**
     * Show preview panel view
     */
    void showPanelView(){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Measures the bar with no size limits to get its natural height before it is attached,
        // because that height is needed to place it.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bottomPanel.measure(widthMeasureSpec, heightMeasureSpec);
        params.height = bottomPanel.getMeasuredHeight();
        bottomPanel.setLayoutParams(params);
        ViewGroup parentView = HighlightDrawer.getDecorView((Activity) context);
        bottomPopupWindow = new PopupWindow(bottomPanel,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable, outside-touchable popup with a background drawable is dismissed by taps
        // outside it and by the back key.
        bottomPopupWindow.setOutsideTouchable(true);
        bottomPopupWindow.setFocusable(true);
        bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        bottomPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A dismissal not started by closePanelView is forwarded as a click on the bottom
                // bar itself. The model treats that as the unmatched case: it reports the current
                // mode and then closes.
                if (!isClose)
                clickListener.onClick(bottomPanel);
            }
        });
        bottomPopupWindow.setAnimationStyle(R.style.PreviewPanelAnimationBottom);
        // Places the bar so its bottom edge sits at the y returned by ActionBarFinder. A 200 px
        // bar with getPositionY 1800 is shown at y = 1600.
        bottomPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0,
                ActionBarFinder.getPositionY((Activity)context) - params.height);

        topPopupWindow = new PopupWindow(topPanel,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top bar takes no focus and ignores outside touches, so it stays up until
        // closePanelView and leaves input to the bottom bar.
        topPopupWindow.setOutsideTouchable(false);
        topPopupWindow.setFocusable(false);
        topPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        topPopupWindow.setAnimationStyle(R.style.PreviewPanelAnimationTop);
        // Placed just below the status bar, at its height from the top of the decor view.
        topPopupWindow.showAtLocation(parentView,
                Gravity.NO_GRAVITY, 0, ActionBarFinder.getStatusBarHeight((Activity) context));
    }

    /**
     * Close preview panel view
     */
    void closePanelView(){
        // Set before dismissing so the bottom popup's dismiss callback does not report a click
        // back to the model.
        isClose = true;
        if (bottomPopupWindow != null && bottomPopupWindow.isShowing())
            bottomPopupWindow.dismiss();
        if (topPopupWindow != null && topPopupWindow.isShowing())
            topPopupWindow.dismiss();
        // Releasing the context and bars ends this instance; the model builds a new view for the
        // next showing.
        context = null;
        bottomPopupWindow = null;
        topPopupWindow = null;
        bottomPanel = null;
        topPanel = null;
    }
}
