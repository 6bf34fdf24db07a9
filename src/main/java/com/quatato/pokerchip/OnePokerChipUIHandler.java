/*
 * Keeps a floating chip in its own overlay window above the current activity. Taps, long presses
 * and drags on the chip switch it between admin-off, admin-on and preview states. Admin-on loads
 * the interactions context over the network and then highlights views. Preview mode loads releases
 * through the shared preview model, which reports back through two listeners registered in the
 * constructor. A set of boolean flags (popover, login screen, app hidden, activity stopped,
 * request in progress) decides when the chip is visible and which input is accepted. Lifecycle
 * calls swap the tracked activity and replay work that was put off while it was stopped.
 */
package com.quatato.pokerchip;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quatato.AdminModeWebCacheAdapter;
import com.quatato.LoginActivity;
import com.quatato.NetworkController;
import com.quatato.NetworkOperationUICallback;
import com.quatato.OneActivityInteractions;
import com.quatato.OneInternalProvider;
import com.quatato.R;
import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;
import com.quatato.highlight.HighlightHelper;
import com.quatato.highlight.InteractionVisibilityResolver;
import com.quatato.model.PreviewModeModel;
import com.quatato.model.ReleaseDataModel;
import com.quatato.pokerchip.preview.PreviewPanelModel;
import com.quatato.utils.KeyboardHelper;
import com.quatato.utils.OneAlertDialog;
import com.quatato.utils.ThemingUtil;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Handler for all UI stuff with pokerChip.
 */

public final class OnePokerChipUIHandler {

    /**
     * Milliseconds that turnOffPreviewMode waits after re-enabling admin mode on the model before
     * it restores the previous admin-on or admin-off state.
     */
    private static final long PREVIEW_TO_EDIT_MODE_NETWORK_REQUEST_DELAY = 300;
    /**
     * Peak scale of the long-press animation. The window is sized by the same factor so the
     * enlarged chip still fits inside it: a 40 px chip gives a window of (int)(40 * 1.5 + 0.5) =
     * 60 px.
     */
    private static final float EXPAND_ANIMATION_FACTOR = 1.5f;
    /**
     * Activity currently tracked. changeContext replaces it and onActivityDestroyed sets it to
     * null. It supplies the display size, the dialogs, and the window that receives forwarded
     * touches.
     */
    private Activity activity;

    // 1 - admin off, 2 - admin on, 3 - preview working, 4 - preview launchpad, 5 - preview live
    private int adminModeState = PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE;
    /**
     * Chip image. changePokerChipUIState sets its drawable from the state, and the long-press
     * animation changes its scale.
     */
    private final ImageView pokerChipView;
    /**
     * Window content that holds the chip. Every show and hide path toggles the visibility of this
     * frame, not of the chip image.
     */
    private final FrameLayout pokerChipWindowView;
    /**
     * Created once in createPokerChip. Dragging and setPosition change its x and y and reapply it
     * through updateViewLayout, so inject must run before either of them.
     */
    private WindowManager.LayoutParams paramsForWinManager;
    /**
     * Set by closeLoginScreen. While false, a tap in the off state opens the login screen instead
     * of toggling admin mode, and a long press does nothing.
     */
    private boolean isAuthenticated = false;
    /**
     * True from openLoginView until closeLoginScreen. While set, changeContext does nothing and
     * show, alertShow and alertHide leave the window alone.
     */
    private boolean isOneScreenOpen = false;
    /**
     * Last touch position as a whole percentage of the screen width and height, written by
     * calculatePercent. checkRotate uses it to place the chip on a rotated screen.
     */
    private int percentX = 0;
    private int percentY = 0;
    /**
     * Display size taken at inject and refreshed after a rotation. checkRotate treats a changed
     * width as a rotation, and calculatePercent divides by these values.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Latched by hide. While set, show(false) leaves the chip hidden, and a successful context
     * load restores highlighting with its popover.
     */
    private boolean isPopoverOpen = false;
    private boolean isPreviewPanelOpen = false;
    /**
     * Choice last made in the preview panel, with 0 to 2 selecting a release. It is passed back to
     * showPanel on the next open and is reset to 0 when preview mode ends.
     */
    private int previewMode = 0;
    /**
     * Set by hide and cleared by show and changeContext. While it is set, the end of a load leaves
     * the chip hidden instead of making it visible.
     */
    private boolean isApplicationHidden = false;
    /**
     * Set by createNewTrackingCapturePoint and consumed by the next changeContext. That call then
     * reloads the interactions context instead of simply reshowing the chip.
     */
    private boolean isNewTrackingCapturePointCreated = false;
    /**
     * State held before preview mode started. turnOffPreviewMode returns to admin-on only when
     * this equals the on state, and to admin-off for any other value.
     */
    private int previousPokerChipState = PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE;
    /**
     * True while a context or release load runs. Taps and long presses are ignored, and
     * changeContext does not reshow the chip, because the load shows it when it finishes.
     */
    private boolean isGetContextInProgress = false;
    /**
     * Set by onActivityStopped for the tracked activity and cleared by changeContext. While set,
     * the chip is not made visible, and the results of context loads are parked in the two flags
     * below.
     */
    private boolean isActivityStopped = false;
    /**
     * Set when a plain context load finishes while the activity is stopped. The next changeContext
     * then calls turnOnAdminMode.
     */
    private boolean highlightActivityIfNeeded = false;
    /**
     * Set when an interactions-context update finishes while the activity is stopped. The next
     * changeContext then repeats the load as an update.
     */
    private boolean interactionContextUpdateIfNeeded = false;
    /**
     * The views are built on this wrapper. changeContext rebases it onto the themed context of
     * each new activity, so the same chip views pick up the new theme.
     */
    private MutableContextWrapper themedMutableContext;
    /**
     * Replaced on every openPreviewPanel call and null until the first one, which is why
     * closePreviewPanel checks for null.
     */
    private PreviewPanelModel previewPanelModel;

    /**
     * Model obtained from OneInternalProvider. Preview and admin mode changes go through it, and
     * it answers through the two listener fields declared below.
     */
    private PreviewModeModel previewModeModel;
    private HighlightHelper highlightBase;

    OnePokerChipUIHandler(Activity context) {
        activity = context;
        // gestureListener is a field initializer, and Java runs field initializers before the
        // constructor body, so the listener already exists here.
        gestureDetector = new GestureDetector(activity, gestureListener);

        // Building the views on the mutable wrapper, rather than directly on the activity, lets
        // changeContext switch their theme later without recreating them.
        themedMutableContext = new MutableContextWrapper(ThemingUtil.getThemedContext(activity));
        pokerChipView = new ImageView(themedMutableContext);
        pokerChipWindowView = new FrameLayout(themedMutableContext);
        highlightBase = new HighlightHelper(context);
        previewModeModel = OneInternalProvider.provideAdminModeModel();
        // The releases-loaded listener is cleared before this handler's own is added. The
        // active-release listener is added without clearing.
        previewModeModel.clearReleasesDataLoadedListener();
        previewModeModel.addReleasesDataLoadedListener(releasesDataLoadedListener);
        previewModeModel.addOnActiveReleaseChangeListener(onActiveReleaseChangeListener);
    }

    /**
     * Stop highlighting: set pokerchip off and hide it depending whether activity is in stopped
     * state.
     */
    void stopHighlight() {
        // turnOff always makes the window visible. When the activity is already stopped, it is
        // hidden again right away so the chip does not appear over a stopped activity.
        turnOff();
        if (isActivityStopped) {
            pokerChipWindowView.setVisibility(View.GONE);
        }
    }

    /**
     * Begin highlight the context depending to restorePopover param
     */
    void startHighlight(boolean restorePopover) {
        // The toast flag passed to the helper is always false here, unlike in the rotation path of
        // getInteractionsContext.
        highlightBase.showHighlight(restorePopover, false);
    }

    /**
     * Create new tracking capture point and prepare it for handling in one of next activity
     * lifecycle methods. At the point of the call the new activity may not be started yet, so we do
     * not have the context to get it's interactions context.
     */
    void createNewTrackingCapturePoint() {
        // Only marks the point. The new activity may not be started yet, so the reload happens in
        // the next changeContext.
        isNewTrackingCapturePointCreated = true;
    }

    /**
     * Interactions context has been changed. Modify the UI accordingly and update their
     * representation.
     */
    void interactionContextUpdated() {
        highlightBase.interactionContextUpdated();
    }

    /**
     * Open corresponding stuff for new activity was created.
     */
    void changeContext(Activity context) {
        // While the login screen is open the call is ignored entirely, including the activity
        // switch. closeLoginScreen only restores visibility.
        if (!isOneScreenOpen) {
            isActivityStopped = false;
            isApplicationHidden = false;
            if (isNewTrackingCapturePointCreated) {
                // checkRotate returns true only when the display width differs from the stored
                // one. In that case it has already moved the chip and scheduled any reload, so
                // only the activity is switched here. The flag is still set during this call, so
                // checkRotate skips its no-rotation reset.
                if (!checkRotate(true)) {
                    // The no-argument Handler posts to the calling thread's looper. After 300 ms
                    // the context is reloaded as an update, not as a fresh admin-on.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getInteractionsContext(false, true);
                        }
                    }, 300);
                } else {
                    activity = context;
                    highlightBase.changeActivity(activity);
                }
                // Cleared here, after checkRotate has read it, so that exactly one changeContext
                // handles the new tracking capture point.
                isNewTrackingCapturePointCreated = false;
            } else {
                // Returning to the same activity skips the rebind. A different activity gets the
                // themed context and the highlight helper, the old panel is closed, and
                // checkRotate(false) runs.
                if (activity != context) {
                    activity = context;
                    themedMutableContext.setBaseContext(ThemingUtil.getThemedContext(activity));
                    highlightBase.changeActivity(activity);
                    closePreviewPanel();
                    checkRotate(false);
                }

                // An open panel keeps the chip hidden, and a running load shows the chip itself
                // when it finishes, so both cases skip the reshow.
                if (!isPreviewPanelOpen && !isGetContextInProgress) {
                    show(false);
                }
                // handle case when user switch to current activity and it
                // should be highlighted
                if (highlightActivityIfNeeded) {
                    // Replays an admin-on whose context load finished while this activity was
                    // stopped.
                    turnOnAdminMode();
                    highlightActivityIfNeeded = false;
                }

                if (interactionContextUpdateIfNeeded) {
                    // Replays, as an update, a context load that finished while the activity was
                    // stopped.
                    getInteractionsContext(false, true);
                    interactionContextUpdateIfNeeded = false;
                }
            }
        }
    }

    public void hide(boolean isPopoverOpen) {
        // The popover flag is latched only by the first hide. Later calls cannot clear it while it
        // is set; only show(true) clears it. The window is hidden in every case.
        if (!this.isPopoverOpen) {
            this.isPopoverOpen = isPopoverOpen;
            isApplicationHidden = true;
        }
        pokerChipWindowView.setVisibility(View.GONE);
    }

    /**
     * Show pokerChip again after alert dialog has been hidden
     */
    void alertHide() {
        // Restores the chip only when no other flag keeps it hidden, so closing an alert does not
        // undo a popover, the login screen, app hiding or a stop.
        if (!isPopoverOpen && !isOneScreenOpen && !isApplicationHidden && !isActivityStopped) {
            pokerChipWindowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide pokerChip while alert dialog is shown
     */
    void alertShow() {
        // Skipped when a popover or the login screen already keeps the chip hidden.
        if (!isPopoverOpen && !isOneScreenOpen) {
            pokerChipWindowView.setVisibility(View.GONE);
        }
    }

    public void show(boolean isPopoverClose) {
        // The login screen always blocks this. An open popover blocks it unless isPopoverClose is
        // true. For a stopped activity the flags are still cleared, but the window keeps its
        // current visibility.
        if (!isOneScreenOpen && (!isPopoverOpen || isPopoverClose)) {
            if (!isActivityStopped) {
                pokerChipWindowView.setVisibility(View.VISIBLE);
            }
            isPopoverOpen = false;
            isApplicationHidden = false;
        }
    }

    /**
     * Close preview panel
     */
    private void closePreviewPanel() {
        // The model exists only after the first openPreviewPanel, hence the null check next to the
        // flag.
        if (isPreviewPanelOpen && previewPanelModel != null) {
            isPreviewPanelOpen = false;
            previewPanelModel.closePanel();
        }
    }

    /**
     * Called when the login screen is closed; stores authentication result and shows pokerChip again
     */
    void closeLoginScreen(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
        isOneScreenOpen = false;

        // Only a GONE window is restored, after closing any panel. A window left INVISIBLE by a
        // running load stays as it is, and that load reveals it.
        if (pokerChipWindowView.getVisibility() == View.GONE) {
            closePreviewPanel();
            pokerChipWindowView.setVisibility(View.VISIBLE);
        }
    }

    public void turnOff() {
        // Leaves visibility flags untouched and always makes the window visible. Callers such as
        // stopHighlight hide it again when needed.
        highlightBase.dismissHighlighting();
        changePokerChipUIState(PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE);
        pokerChipWindowView.setVisibility(View.VISIBLE);
    }

    void inject() {
        // Stores the size of the display at injection. Drag clamping reads the size fresh on every
        // call, but rotation detection compares against these fields.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        createPokerChip();
    }

    /**
     * Set default poker chip state, set onTouch listeners for the view and inject poker chip view
     * to window
     */
    private void createPokerChip() {
        pokerChipView.setImageResource(R.drawable.oneres_pokerchip_off);
        pokerChipView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Taps arrive through the gesture detector inside onTouchListener, not through a click
        // listener.
        pokerChipView.setOnClickListener(null);
        pokerChipView.setOnTouchListener(onTouchListener);

        int pokerChipViewMeasuredHeight;
        int pokerChipViewMeasuredWidth;

        // An UNSPECIFIED spec measures the drawable at its own size. This is needed because the
        // view is not attached yet, so getWidth would still return 0.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = widthMeasureSpec;
        pokerChipView.measure(widthMeasureSpec, heightMeasureSpec);

        pokerChipViewMeasuredHeight = pokerChipView.getMeasuredHeight();
        pokerChipViewMeasuredWidth = pokerChipView.getMeasuredWidth();

        FrameLayout.LayoutParams paramsForPokerChip = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        pokerChipWindowView.addView(pokerChipView, paramsForPokerChip);

        // The frame stays non-clickable and non-focusable. Its touch listener below passes events
        // on and returns false.
        pokerChipWindowView.setClickable(false);
        pokerChipWindowView.setFocusable(false);

        // forward touches on the window area around the chip to the underlying activity
        pokerChipWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                pokerChipWindowView.getLocationOnScreen(location);
                // Event coordinates are relative to the frame. Adding the window's screen offset
                // turns them into screen coordinates before the activity window receives the
                // event.
                event.offsetLocation(location[0], location[1]);
                if (activity != null) {
                    activity.getWindow().superDispatchTouchEvent(event);
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });

        // Hover and scroll generic events are passed on in the same way as the touch events above.
        pokerChipWindowView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                int[] location = new int[2];
                pokerChipWindowView.getLocationOnScreen(location);
                event.offsetLocation(location[0], location[1]);
                if (activity != null) {
                    activity.getWindow().superDispatchGenericMotionEvent(event);
                }
                return false;
            }
        });

        // The window is added through the application context's window manager, not the
        // activity's.
        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // Adding 0.5 before the int cast rounds to the nearest pixel.
        int expectedWindowViewHeight = (int) (pokerChipViewMeasuredHeight * EXPAND_ANIMATION_FACTOR + 0.5f);
        int expectedWindowViewWidth = (int) (pokerChipViewMeasuredWidth * EXPAND_ANIMATION_FACTOR + 0.5f);

        // half of the extra window width around the horizontally centered chip
        int overscanLimitX = (expectedWindowViewWidth - pokerChipViewMeasuredWidth + 1) >> 1;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, and
        // FLAG_NOT_FOCUSABLE keeps key input with the activity. FLAG_LAYOUT_NO_LIMITS lets the
        // window extend past the screen edges, which the overscan margin relies on.
        paramsForWinManager = new WindowManager.LayoutParams(
                expectedWindowViewWidth,
                expectedWindowViewHeight,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are offsets from the screen's top-left corner, which all
        // the clamping code assumes.
        paramsForWinManager.gravity = Gravity.TOP | Gravity.LEFT;
        // initial position: chip near the top right corner of the screen
        paramsForWinManager.x = screenWidth - (expectedWindowViewWidth - overscanLimitX + 3);
        // Example for x: on a 1080 px screen a 40 px chip gets a 60 px window with an overscan of
        // (60 - 40 + 1) >> 1 = 10. That gives x = 1080 - 53 = 1027, so the chip spans 1037 to 1077
        // and ends 3 px from the right edge.
        paramsForWinManager.y = (pokerChipViewMeasuredHeight);
        windowManager.addView(pokerChipWindowView, paramsForWinManager);
    }

    /**
     * Method handles single tap on pokerChip
     */
    private void singleTap() {
        // can't handle single tap while a request is in progress
        if (!isGetContextInProgress) {
            // Without authentication only the off state reacts, by opening login. A tap in any
            // other state does nothing.
            if (!isAuthenticated && adminModeState == PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE) {
                // try to authenticate user in case when he didn't make it
                openLoginView();
            } else if (isAuthenticated) {
                if (adminModeState == PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE) {
                    // Records the state being left so that a later preview exit knows where to
                    // return.
                    previousPokerChipState = adminModeState;
                    turnOnAdminMode();
                } else if (adminModeState == PokerChipConstants.POKER_CHIP_ADMIN_MODE_ON_STATE) {
                    previousPokerChipState = adminModeState;
                    turnOffAdminMode();
                } else if (isPreviewState()) {
                    // In any preview state a tap runs preview entry again, which reloads the
                    // releases and can reopen the panel.
                    turnOnPreviewMode();
                }
            }
        }
    }

    /**
     * Method handles long tap on pokerChip
     */
    private void longTap() {
        // From admin-on or admin-off a long press enters preview. From a preview state it leaves
        // preview. The state change runs only after the stretch-and-squash animation.
        if (!isGetContextInProgress && isAuthenticated) {
            if (adminModeState == PokerChipConstants.POKER_CHIP_ADMIN_MODE_ON_STATE || adminModeState == PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE) {
                previousPokerChipState = adminModeState;
                animatePokerChipWithAction(new Runnable() {
                    @Override
                    public void run() {
                        turnOnPreviewMode();
                    }
                });
            } else if (isPreviewState()) {
                animatePokerChipWithAction(new Runnable() {
                    @Override
                    public void run() {
                        turnOffPreviewMode();
                    }
                });
            }
        }
    }

    /**
     * Turn Admin Mode on
     */
    private void turnOnAdminMode() {
        // Clearing the popover flag makes the success path of the load take the plain highlight
        // branch instead of restoring a popover.
        isPopoverOpen = false;
        getInteractionsContext(false, false);
    }

    /**
     * Turn Admin Mode off
     */
    private void turnOffAdminMode() {
        // Changes only the state and the image. The window's visibility is left as it is.
        changePokerChipUIState(PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE);
        highlightBase.highlightOff();
    }

    /**
     * Perform poker chip animation and call some other method when it ends
     */
    private void animatePokerChipWithAction(final Runnable action) {
        // jump from current state to larger size
        AnimatorSet stretchAnimation = new AnimatorSet();
        // jump from larger size back to smaller size to represent new state of the poker chip
        AnimatorSet squashAnimation = new AnimatorSet();
        // need to merge two together for this to work
        AnimatorSet animation = new AnimatorSet();

        // Animates the view's scaleX and scaleY properties by name. Both axes grow to 1.5
        // together, then shrink back to 1.0 together.
        ObjectAnimator stretchH = ObjectAnimator.ofFloat(pokerChipView, "scaleY", EXPAND_ANIMATION_FACTOR);
        ObjectAnimator stretchW = ObjectAnimator.ofFloat(pokerChipView, "scaleX", EXPAND_ANIMATION_FACTOR);
        ObjectAnimator squashH = ObjectAnimator.ofFloat(pokerChipView, "scaleY", 1.0f);
        ObjectAnimator squashW = ObjectAnimator.ofFloat(pokerChipView, "scaleX", 1.0f);

        stretchAnimation.play(stretchH).with(stretchW);
        squashAnimation.play(squashH).with(squashW);
        // The squash set is chained to start after the stretch set ends, which gives a single
        // grow-then-shrink pulse.
        animation.play(squashAnimation).after(stretchAnimation);

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (action != null) {
                    // onAnimationEnd also fires after a cancel, so the action runs in that case
                    // too.
                    action.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animation.start();
    }

    private void turnOnPreviewMode() {
        // Set before loading starts. It is cleared by one of the release listener callbacks or by
        // showPreviewPanel, whichever ends the flow.
        isGetContextInProgress = true;
        // INVISIBLE keeps the chip's window area reserved while loading. closeLoginScreen does not
        // reveal an INVISIBLE chip.
        pokerChipWindowView.setVisibility(View.INVISIBLE);
        highlightBase.highlightOff();

        // Loading is asynchronous. releasesDataLoadedListener continues the flow when the model
        // reports the result.
        startLoadPreviewReleases();
    }

    /**
     * Turn Preview Mode off
     * ToDo: think about simplify poker chip state handling
     */
    private void turnOffPreviewMode() {
        highlightBase.highlightOff();
        // Returns the panel selection to 0 for the next preview session.
        previewMode = 0;

        // if previous poker chip state was admin mode switch back and start highlighting
        if (previousPokerChipState == PokerChipConstants.POKER_CHIP_ADMIN_MODE_ON_STATE) {
            changePokerChipUIState(PokerChipConstants.POKER_CHIP_ADMIN_MODE_ON_STATE);
        } else {
            changePokerChipUIState(PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE);
        }

        // The model returns to admin mode now, while the chip state is restored only after the
        // delay below.
        previewModeModel.enableAdminMode();

        // restore the previous admin mode state after a short delay
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper. An earlier on state triggers a fresh context load, and any
        // other state turns admin mode off.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (previousPokerChipState == PokerChipConstants.POKER_CHIP_ADMIN_MODE_ON_STATE) {
                    turnOnAdminMode();
                } else {
                    turnOffAdminMode();
                }
            }
        }, PREVIEW_TO_EDIT_MODE_NETWORK_REQUEST_DELAY);
    }

    /**
     * Open login view
     */
    void openLoginView() {
        // The guard stops a second login screen from opening while one is already up.
        if (!isOneScreenOpen) {
            isOneScreenOpen = true;
            isAuthenticated = false;
            pokerChipWindowView.setVisibility(View.GONE);
            highlightBase.dismissHighlighting();
            changePokerChipUIState(PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE);
            previewModeModel.enableAdminMode();
            // The window stays GONE until closeLoginScreen makes it visible again.
            activity.startActivity(new Intent().setClass(activity, LoginActivity.class));
        }
    }

    /**
     * Change poker chip UI state
     */
    private void changePokerChipUIState(int state) {
        // The state is stored before the switch. A value that matches no case still changes the
        // state but leaves the image as it was.
        adminModeState = state;

        switch (adminModeState) {
            case PokerChipConstants.POKER_CHIP_ADMIN_MODE_ON_STATE:
                pokerChipView.setImageResource(R.drawable.oneres_pokerchip_on);
                break;
            case PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE:
                pokerChipView.setImageResource(R.drawable.oneres_pokerchip_off);
                break;
            case PokerChipConstants.POKER_CHIP_PREVIEW_STATE_LAUNCHPAD:
                pokerChipView.setImageResource(R.drawable.oneres_pokerchip_preview_launchpad);
                break;
            case PokerChipConstants.POKER_CHIP_PREVIEW_STATE_LIVE:
                pokerChipView.setImageResource(R.drawable.oneres_pokerchip_preview_live);
                break;
            case PokerChipConstants.POKER_CHIP_PREVIEW_STATE_WORKS:
                pokerChipView.setImageResource(R.drawable.oneres_pokerchip_preview_works);
                break;
        }
    }

    /**
     * Move the poker chip window by the drag delta, keeping the chip inside the screen.
     * ToDo need to verify that good solution and maybe move to class which will handle pokerChip and
     * it's UI areas coordinate resolving.
     */
    private void handleDragForWindow(float dx, float dy) {
        // Reads the current display size on each move instead of using the stored fields, so
        // clamping follows the screen as it is now.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        int overscanLimitX, overscanLimitY;
        float measuredXPosition, measuredYPosition;

        // Overscan is the window's margin beyond the chip on each side. The window may go
        // off-screen by that much so the chip itself can reach the edge: a 60 px window and a 40
        // px chip give 10.
        overscanLimitX = (pokerChipWindowView.getWidth() - pokerChipView.getWidth() + 1) >> 1;
        overscanLimitY = (pokerChipWindowView.getHeight() - pokerChipView.getHeight() + 1) >> 1;

        measuredXPosition = paramsForWinManager.x + dx;
        measuredYPosition = paramsForWinManager.y + dy;

        // A move that would push the chip past an edge keeps the old coordinate on that axis
        // rather than clamping. With x = -5, an overscan of 10 and dx = -8, the sum is -3, so x
        // stays at -5. The other axis still moves.
        if ((measuredXPosition + overscanLimitX) < 0)
            measuredXPosition = paramsForWinManager.x;

        if ((measuredYPosition + overscanLimitY) < 0)
            measuredYPosition = paramsForWinManager.y;

        if ((measuredXPosition + pokerChipWindowView.getWidth() - overscanLimitX ) > screenWidth)
            measuredXPosition = paramsForWinManager.x;

        if ((measuredYPosition + pokerChipWindowView.getHeight() - overscanLimitY) > screenHeight)
            measuredYPosition = paramsForWinManager.y;

        // Adding 0.5 before the int cast rounds non-negative positions to the nearest pixel.
        paramsForWinManager.y = (int) (measuredYPosition + 0.5);
        paramsForWinManager.x = (int) (measuredXPosition + 0.5);

        ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(pokerChipWindowView, paramsForWinManager);
    }

    /**
     * Open preview panel when poker chip get tapped
     * ToDo need to refactor: highlight releases logic
     */
    private void openPreviewPanel() {
        // Any previous panel is closed first, and a fresh model is built for each opening.
        closePreviewPanel();
        isPreviewPanelOpen = true;
        previewModeModel.getPreviewUIStateHandle().setPreviewPanelOpened(isPreviewPanelOpen);
        pokerChipWindowView.setVisibility(View.GONE);
        previewPanelModel = new PreviewPanelModel();

        List<ReleaseDataModel> releases = previewModeModel.getReleases();
        // Index 0 stands for in-the-works, 1 for launchpad and 2 for live. A flag is set when at
        // least one release of that type exists. Name and date are passed for every launchpad or
        // live release, in list order.
        boolean[] visibleReleases = new boolean[]{false, false, false};

        for (int i = 0; i < releases.size(); i++) {
            switch (releases.get(i).getReleaseType()) {
                case ReleaseDataModel.ReleaseType.IN_THE_WORKS:
                    visibleReleases[0] = true;
                    break;
                case ReleaseDataModel.ReleaseType.LAUNCHPAD:
                    visibleReleases[1] = true;
                    previewPanelModel.setLaunchpadInformation(releases.get(i).getName(), getDateByFormat(releases.get(i).getLastModifiedDate()));
                    break;
                case ReleaseDataModel.ReleaseType.LIVE:
                    visibleReleases[2] = true;
                    previewPanelModel.setLiveInformation(releases.get(i).getName(), getDateByFormat(releases.get(i).getLastModifiedDate()));
                    break;
            }
        }

        previewPanelModel.setVisibleInformation(visibleReleases);

        // When any visible interaction lacks a cached context, the context is loaded first. The
        // panel is shown after that load whether it succeeds or fails.
        if (isInteractionRegionResponseEmpty()) {
            loadInteractionContextForPreviewPanel();
        } else {
            showPreviewPanel();
        }
    }

    /**
     * Return formatted date for it to be set in preview panel
     * ToDo Is that operation time consuming ? Need to run it in background.
     */
    private String getDateByFormat(long lastModifiedDate) {
        // Combines a day-and-month part with a 12-hour time whose am/pm marker is lowercased. A
        // time of 14:05 ends as "02:05 pm".
        return (DateFormat.format("dd MMMM, ", new Date(lastModifiedDate))) +
                ((String) (DateFormat.format("hh:mm a", new Date(lastModifiedDate)))).toLowerCase();
    }

    /**
     * set active release
     */
    private void setPreviewMode(int previewMode) {
        List<ReleaseDataModel> releases = previewModeModel.getReleases();

        for (int i = 0; i < releases.size(); i++) {
            // The panel's mode number is compared directly with getReleaseType. Only the first
            // matching release is selected, because of the break.
            if (releases.get(i).getReleaseType() == previewMode) {
                previewModeModel.selectActiveRelease(releases.get(i).getId());
                break;
            }
        }
    }

    /**
     * set position for poker chip view
     */
    private void setPosition(int x, int y, View view) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        int overscanLimitX, overscanLimitY;
        float measuredXPosition, measuredYPosition;

        // Unlike dragging, each edge check here clamps to the nearest allowed position. With a
        // 1080 px screen, a 60 px window and an overscan of 10, x = 1070 becomes 1080 - 50 = 1030.
        overscanLimitX = (pokerChipWindowView.getWidth() - pokerChipView.getWidth() + 1) >> 1;
        overscanLimitY = (pokerChipWindowView.getHeight() - pokerChipView.getHeight() + 1) >> 1;

        measuredXPosition = x;
        measuredYPosition = y;

        if ((measuredXPosition + overscanLimitX) < 0)
            measuredXPosition = -overscanLimitX;
        if ((measuredYPosition + overscanLimitY) < 0)
            measuredYPosition = -overscanLimitY;
        if ((measuredXPosition + pokerChipWindowView.getWidth() - overscanLimitX) > screenWidth)
            measuredXPosition = screenWidth - (pokerChipWindowView.getWidth() - overscanLimitX);
        if ((measuredYPosition + pokerChipWindowView.getHeight() - overscanLimitY) > screenHeight)
            measuredYPosition = screenHeight - (pokerChipWindowView.getHeight() - overscanLimitY);

        paramsForWinManager.y = (int) (measuredYPosition + 0.5);
        paramsForWinManager.x = (int) (measuredXPosition + 0.5);

        ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(pokerChipWindowView, paramsForWinManager);
    }

    /**
     * check if screen rotation occurred. If it is - set correct position to pokerChip, restart
     * higlighting process or preview panel
     */
    private boolean checkRotate(final boolean isInteractionContextUpdated) {
        // Only the width is compared. A change in height alone is not treated as a rotation.
        boolean result = true;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        if (width != screenWidth) {
            // Restores the relative touch position on the new screen: with percentX = 50, a new
            // width of 1920 gives x = 960.
            int x = percentX * width / 100;
            int y = percentY * height / 100;

            // The window and chip sizes come from their last layout pass, so the overscan matches
            // the one used while dragging.
            setPosition(x, y, pokerChipView);

            // The new size is stored only after positioning, so the next call compares against
            // this orientation.
            screenWidth = width;
            screenHeight = height;

            if (adminModeState == PokerChipConstants.POKER_CHIP_ADMIN_MODE_ON_STATE) {
                // In admin-on the context is reloaded after 300 ms with isRotated set, which
                // restarts highlighting with popover restore and a toast.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getInteractionsContext(true, isInteractionContextUpdated);
                    }
                }, 300);
            } else if (isPreviewState() && isPreviewPanelOpen) {
                // The panel flag is cleared and its listener removed before preview is entered
                // again after 300 ms. Entering preview reloads the releases and can reopen the
                // panel.
                isPreviewPanelOpen = false;
                previewPanelModel.removeOneTIDUpdateListener();

                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        turnOnPreviewMode();
                    }
                }, 300);
            }
        } else {
            // Without rotation, and unless a tracking capture point is pending, the panel is
            // marked closed and admin-on falls back to the off state and image. Highlighting is
            // not dismissed here.
            if (!isNewTrackingCapturePointCreated) {
                isPreviewPanelOpen = false;
                previewModeModel.getPreviewUIStateHandle().setPreviewPanelOpened(isPreviewPanelOpen);
                if (adminModeState == PokerChipConstants.POKER_CHIP_ADMIN_MODE_ON_STATE) {
                    changePokerChipUIState(PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE);
                }
            }
            result = false;
        }

        return result;
    }

    /**
     * calculate percent for x and y
     */
    private void calculatePercent(int x, int y) {
        // Integer division truncates: x = 540 on a 1080 px width gives 50. inject must have set a
        // non-zero size first, or the division throws ArithmeticException.
        percentX = x * 100 / screenWidth;
        percentY = y * 100 / screenHeight;
    }

    /**
     * start highlighting for views which has capture point
     */
    private void startHighLighting(boolean isRestorePopover, boolean showToast) {
        highlightBase.showHighlight(isRestorePopover, showToast);
    }


    /**
     * Check whether the back button press may be handled by the application
     *
     * @return false while admin mode is turned on
     */
    boolean pressOnBackButton() {
        // Returns false only in admin-on. Admin-off and every preview state allow the back press.
        return (adminModeState != PokerChipConstants.POKER_CHIP_ADMIN_MODE_ON_STATE);
    }


    /**
     * get interactions context from activity
     */
    private void getInteractionsContext(final boolean isRotated, final boolean isInteractionContextUpdated) {
        // Set before the request and cleared in both callbacks. This makes taps and long presses
        // no-ops while the request runs.
        isGetContextInProgress = true;
        // hide poker chip while the context is loading
        pokerChipWindowView.setVisibility(View.INVISIBLE);

        final OneAlertDialog progressDialog = new OneAlertDialog();
        progressDialog.setProgressDialog(true);

        // No dialog is shown for a finishing activity. The callbacks still compare against the
        // dialog's owner activity before dismissing it.
        if (!activity.isFinishing()) {
            progressDialog.show(activity);
        }

        NetworkController.getInstance().getDesignTimeNetworkController().loadInteractionsContext(new NetworkOperationUICallback() {
            @Override
            public void onSuccess(Object dataModel) {
            }

            @Override
            public void onSuccess() {
                // The dialog is dismissed only when its owner is still the tracked activity,
                // compared by decor view.
                if (activity.getWindow().getDecorView().equals(progressDialog.getOwnerActivity().getWindow().getDecorView())) {
                    progressDialog.dismiss();
                }

                // When a keyboard was hidden, the result is applied 100 ms later rather than right
                // away.
                int keyboardDismissTimeout = 0;
                if (KeyboardHelper.hideKeyboard(activity)) {
                    keyboardDismissTimeout = 100;
                }

                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An update is parked while the activity is stopped. After a rotation it
                        // forces a highlight with popover and toast. Otherwise only the helper's
                        // view of the context is refreshed.
                        if (isInteractionContextUpdated) {
                            if (isActivityStopped) {
                                interactionContextUpdateIfNeeded = true;
                            } else if (isRotated) {
                                // force highlight when interactions context only happened to be updated
                                startHighLighting(true, true);
                            } else {
                                highlightBase.interactionContextUpdated();
                            }
                        } else {
                            // For a plain load: an open popover restores the highlight, an open
                            // preview panel reopens, and a stopped activity defers admin-on.
                            // Otherwise the chip turns on and highlights.
                            if (isPopoverOpen) {
                                startHighLighting(true, false);
                            } else {
                                if (isPreviewState() && isPreviewPanelOpen) {
                                    openPreviewPanel();
                                } else if (isActivityStopped) {
                                    highlightActivityIfNeeded = true;
                                } else {
                                    changePokerChipUIState(PokerChipConstants.POKER_CHIP_ADMIN_MODE_ON_STATE);
                                    startHighLighting(false, false);
                                }

                                if (!isApplicationHidden) {
                                    pokerChipWindowView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }, keyboardDismissTimeout);

                // Cleared as soon as the request succeeds, before the posted runnable applies the
                // result.
                isGetContextInProgress = false;
            }

            @Override
            public void onFailure(int type, String additionalErrorMsg) {
                // On failure the dialog is dismissed 300 ms later, using the same owner check as
                // the success path.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.getWindow().getDecorView().equals(progressDialog.getOwnerActivity().getWindow().getDecorView())) {
                            progressDialog.dismiss();
                        }
                    }
                }, 300);

                // Failure ends admin mode: the popover and highlights are cleared and the chip
                // returns to off. The chip is shown unless the app is hidden.
                isPopoverOpen = false;
                highlightBase.dismissHighlighting();
                changePokerChipUIState(PokerChipConstants.POKER_CHIP_ADMIN_MODE_OFF_STATE);
                if (!isApplicationHidden) {
                    pokerChipWindowView.setVisibility(View.VISIBLE);
                }
                isGetContextInProgress = false;
            }
        });
    }

    private boolean isPreviewState() {
        return adminModeState == PokerChipConstants.POKER_CHIP_PREVIEW_STATE_WORKS ||
                adminModeState == PokerChipConstants.POKER_CHIP_PREVIEW_STATE_LAUNCHPAD ||
                adminModeState == PokerChipConstants.POKER_CHIP_PREVIEW_STATE_LIVE;
    }

    PreviewModeModel.ReleasesDataLoadedListener releasesDataLoadedListener = new PreviewModeModel.ReleasesDataLoadedListener() {
        @Override
        public void onReleasesDataLoaded() {
            // With an active release in preview mode the panel opens directly. Otherwise the chip
            // shows the in-the-works state.
            if (previewModeModel.getMode() == PreviewModeModel.Mode.PREVIEW &&
                    previewModeModel.getActiveRelease() != null) {
                openPreviewPanel();
            } else {
                changePokerChipUIState(PokerChipConstants.POKER_CHIP_PREVIEW_STATE_WORKS);

                if (!isApplicationHidden) {
                    pokerChipWindowView.setVisibility(View.VISIBLE);
                }

                List<ReleaseDataModel> releasesList = previewModeModel.getReleases();
                // There is no break, so selectActiveRelease runs for every in-the-works release in
                // list order.
                for (int i = 0; i < releasesList.size(); i++) {
                    if (releasesList.get(i).getReleaseType() == ReleaseDataModel.ReleaseType.IN_THE_WORKS) {
                        previewModeModel.selectActiveRelease(releasesList.get(i).getId());
                    }
                }
            }
            isGetContextInProgress = false;
        }

        @Override
        public void onReleasesDataLoadError() {
            // turnOff leaves the chip visible in the off state with highlights dismissed.
            turnOff();
            isGetContextInProgress = false;
        }
    };

    PreviewModeModel.OnActiveReleaseChangeListener onActiveReleaseChangeListener =
            new PreviewModeModel.OnActiveReleaseChangeListener() {
                @Override
                public void onNewReleaseSelected() {
                    // in the case when active release has been selected from preview panel
                    // need to change UI according to it
                    if (previewModeModel.getMode() == PreviewModeModel.Mode.PREVIEW &&
                            previewModeModel.getActiveRelease() != null) {
                        if (previewModeModel.getActiveRelease().getReleaseType() == ReleaseDataModel.ReleaseType.IN_THE_WORKS) {
                            changePokerChipUIState(PokerChipConstants.POKER_CHIP_PREVIEW_STATE_WORKS);
                        } else if (previewModeModel.getActiveRelease().getReleaseType() == ReleaseDataModel.ReleaseType.LAUNCHPAD) {
                            changePokerChipUIState(PokerChipConstants.POKER_CHIP_PREVIEW_STATE_LAUNCHPAD);
                        } else if (previewModeModel.getActiveRelease().getReleaseType() == ReleaseDataModel.ReleaseType.LIVE) {
                            changePokerChipUIState(PokerChipConstants.POKER_CHIP_PREVIEW_STATE_LIVE);
                        }
                        highlightBase.showPreviewHighlight();
                        // Clears the flag that turnOnPreviewMode set once the new release is
                        // shown.
                        isGetContextInProgress = false;
                    }
                }
            };

    private void startLoadPreviewReleases() {
        // Loading is asynchronous. releasesDataLoadedListener continues the flow when the model
        // reports the result.
        previewModeModel.enablePreviewMode();
    }

    private PokerChipListener gestureListener =
            new PokerChipListener();
    /**
     * Assigned in the constructor. It routes events to gestureListener.
     */
    private GestureDetector gestureDetector;
    private final View.OnTouchListener onTouchListener =
            new View.OnTouchListener() {
                private static final int MIN_MOVEMENT = 5;
                // Raw position of the previous event, used to compute drag deltas. Raw coordinates
                // are screen-based, so they do not shift as the window moves.
                float lastX = 0;
                float lastY = 0;
                int prevX, prevY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // receive single/long tap
                    if (gestureDetector.onTouchEvent(motionEvent)) {
                        // When the detector reports a gesture, here a single tap, the event is
                        // consumed and no drag happens. Down events always fall through, because
                        // onDown returns false.
                        return true;
                    }

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            prevX = (int) motionEvent.getRawX();
                            prevY = (int) motionEvent.getRawY();
                            // The touch point is recorded as a percentage on every down and move,
                            // so a rotation restores the last touched spot.
                            calculatePercent(prevX, prevY);
                            lastX = motionEvent.getRawX();
                            lastY = motionEvent.getRawY();
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            int currX = (int) motionEvent.getRawX();
                            int currY = (int) motionEvent.getRawY();
                            calculatePercent(currX, currY);

                            // The delta is taken from the previous event: moving from rawX 300 to
                            // 306 drags the window by dx = 6.
                            float dx = motionEvent.getRawX() - lastX;
                            float dy = motionEvent.getRawY() - lastY;
                            lastX = motionEvent.getRawX();
                            lastY = motionEvent.getRawY();

                            handleDragForWindow(dx, dy);
                            return true;
                        default:
                            return false;
                    }
                }
            };


    /**
     * get numbers, which corresponds to TP, CP and OP counts. First value in the array corresponds
     * to tracking point count
     *
     * @return array, which contains TP, CP and OP counts
     */
    private int[] getPointCounts() {
        // Slot 0 counts tracking points, slot 1 capture points and slot 2 optimization points.
        // They are summed over every visible interaction that has a cached response, and
        // interactions without one are skipped.
        int[] points = {0, 0, 0};
        InteractionRegionResponse currentInteraction;
        OneActivityInteractions currentInteractions = OneInternalProvider.provideActivityInteractions();

        // When the provider returns null, all three counts stay 0.
        if (currentInteractions != null) {
            Set<String> interactionsTitles = InteractionVisibilityResolver.getAvailableInteractions(
                    activity,
                    OneInternalProvider.provideInteractionRootViews());
            for (String interactionsTitle : interactionsTitles) {
                currentInteraction = AdminModeWebCacheAdapter.getAdminModeWebCache().getCachedContextResponseForInteraction(interactionsTitle);
                if(currentInteraction != null) {
                    points[0] += currentInteraction.getData().getTrackingPoints().length;
                    points[1] += currentInteraction.getData().getCapturePoints().length;
                    points[2] += currentInteraction.getData().getOptimizationPoints().length;
                }
            }
        }

        return points;
    }

    /**
     * Whether any interaction of the current activity has no cached context response
     */
    private boolean isInteractionRegionResponseEmpty() {
        // Returns true at the first visible interaction without a cached response. It returns
        // false when all have one, when none are visible, or when the provider returns null.
        InteractionRegionResponse currentInteraction;
        OneActivityInteractions currentInteractions = OneInternalProvider.provideActivityInteractions();

        if (currentInteractions != null) {
            Set<String> interactionsTitles = InteractionVisibilityResolver.getAvailableInteractions(
                    activity,
                    OneInternalProvider.provideInteractionRootViews());
            for (String interactionsTitle : interactionsTitles) {
                currentInteraction = AdminModeWebCacheAdapter.getCachedContextResponseForInteraction(interactionsTitle);
                if(currentInteraction == null) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Load interactions context for preview panel
     */
    private void loadInteractionContextForPreviewPanel() {
        // This path does not change the in-progress flag. showPreviewPanel clears it once the
        // panel opens.
        final OneAlertDialog progressDialog = new OneAlertDialog();
        progressDialog.setProgressDialog(true);

        if (!activity.isFinishing()) {
            progressDialog.show(activity);
        }

        NetworkController.getInstance().getDesignTimeNetworkController().loadInteractionsContext(new NetworkOperationUICallback() {
            @Override
            public void onSuccess(Object dataModel) {}

            @Override
            public void onSuccess() {
                if (activity.getWindow().getDecorView().equals(progressDialog.getOwnerActivity().getWindow().getDecorView())) {
                    progressDialog.dismiss();
                }

                // The point counts in the panel are read from the cache when it is shown.
                showPreviewPanel();
            }

            @Override
            public void onFailure(int type, String additionalErrorMsg) {
                if (activity.getWindow().getDecorView().equals(progressDialog.getOwnerActivity().getWindow().getDecorView())) {
                    progressDialog.dismiss();
                }

                // The panel still opens after a failure, and its counts skip interactions that
                // have no cached response.
                showPreviewPanel();
            }
        });
    }

    /**
     * show preview panel with numbers, corresponding preview mode and OneTID values
     */
    private void showPreviewPanel() {
        // Ends the in-progress state that turnOnPreviewMode set.
        isGetContextInProgress = false;
        previewPanelModel.setPointCounts(getPointCounts());
        previewPanelModel.showPanel(activity,
                previewMode,
                OneInternalProvider.providePreferencesManager().getTid(),
                previewModeModel.getActiveReleaseId(),
                new PreviewPanelModel.OnPreviewModeChangeListener() {
                    @Override
                    public void onPreviewModeChange(int mode) {
                        // Any choice made in the panel reveals the chip and marks the panel
                        // closed. Values 0 to 2 store the mode and select the matching release,
                        // EXIT leaves preview, and other values only reveal the chip.
                        pokerChipWindowView.setVisibility(View.VISIBLE);
                        isPreviewPanelOpen = false;
                        previewModeModel.getPreviewUIStateHandle().setPreviewPanelOpened(isPreviewPanelOpen);
                        switch (mode) {
                            case 0:
                            case 1:
                            case 2:
                                previewMode = mode;
                                setPreviewMode(previewMode);
                                break;
                            case PreviewPanelModel.OnPreviewModeChangeListener.EXIT:
                                turnOffPreviewMode();
                                break;
                        }
                    }
                });
    }

    @VisibleForTesting
    public void setAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    public void clickOnPokerChip(){
        // Runs the same tap path as a real tap, including the in-progress and authentication
        // checks, without going through the gesture detector.
        singleTap();
    }
    public void longClickOnPokerChip(){
        longTap();
    }
    public int getAdminModeState(){
        return adminModeState;
    }

    public PreviewPanelModel getPreviewPanelModel() {
        return  previewPanelModel;
    }

    void onActivityStopped(Context activity) {
        // Only the tracked activity is marked as stopped. Stop events for other activities are
        // ignored.
        if (this.activity.equals(activity)) {
            isActivityStopped = true;
        }
    }

    void onActivityDestroyed(Context activity) {
        if (this.activity.equals(activity)) {
            // The activity reference is cleared here, and the touch forwarders check for that
            // null. The next changeContext sets a new activity, since a null never equals the
            // incoming one.
            this.activity = null;
            highlightBase.onActivityDestroyed();
        }
    }

    private class PokerChipListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning false makes the detector report down events as unhandled, so the touch
            // listener records the drag start.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // Returning true consumes the up event of a tap in onTouchListener.
            singleTap();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            // Fires while the finger is still down. The animation and state change then run
            // independently of the touch stream.
            longTap();
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }
    }
}
