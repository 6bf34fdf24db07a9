package com.quatato.pokerchip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.quatato.utils.QuatatoLogger;

/**
 * Entry point for injecting the poker chip into an activity and controlling it.
 */
public class OnePokerChip {

    /**
     * One handler is shared by all activities. It is created on the first successful inject and
     * only has its activity swapped on later injects.
     */
    private static PokerChipHandler pokerChipHandler = null;

    /**
     * Inject the poker chip into the given activity.
     *
     * @param context is an activity where the poker chip is injected
     */
    @SuppressLint("infer")
    public static void inject(Activity context) {
        // A null activity is logged and ignored, and an existing handler keeps its current
        // activity.
        if (context == null) {
            QuatatoLogger.errorLog("Context may not be null");
            return;
        }

        // If the constructor throws, the field is never assigned and stays null. The next inject
        // then retries creation instead of calling changeContext.
        try {
            if (pokerChipHandler == null)
                pokerChipHandler = new PokerChipHandler(context);
            else
                pokerChipHandler.changeContext(context);

        } catch (Exception exception) {
            // Failures are only logged, never rethrown, so the host app keeps running without a
            // poker chip.
            QuatatoLogger.errorLog(exception.toString());
        }
    }

    /**
     * On activity stoped
     *
     * @param context of the activity stopped
     */
    public static void onActivityStopped(Context context) {
        // This and the other forwarding methods below do nothing until inject has succeeded once.
        if (context != null && pokerChipHandler != null)
            pokerChipHandler.onActivityStopped(context);
    }

    /**
     * On activity destroyed
     *
     * @param context of the activity destroyed
     */
    public static void onActivityDestroyed(Context context) {
        if (context != null && pokerChipHandler != null)
            pokerChipHandler.onActivityDestroyed(context);
    }

    /**
     * Hide poker chip action
     *
     * @param closePopover flag for popover open
     */
    public static void hide(boolean closePopover) {
        if (pokerChipHandler != null)
            pokerChipHandler.hide(closePopover);
    }

    /**
     * Alert poker chip hide
     */
    public static void alertHide() {
        if (pokerChipHandler != null)
            pokerChipHandler.alertHide();
    }

    /**
     * Show poker chip action
     *
     * @param openPopover flag for popover close
     */
    public static void show(boolean openPopover) {
        if (pokerChipHandler != null)
            pokerChipHandler.show(openPopover);
    }

    /**
     * Alert poker chip show
     */
    public static void alertShow() {
        if (pokerChipHandler != null)
            pokerChipHandler.alertShow();
    }

    /**
     * Close login
     *
     * @param isLoggedIn login flag
     */
    public static void closeLoginScreen(boolean isLoggedIn) {
        if (pokerChipHandler != null)
            pokerChipHandler.closeLoginScreen(isLoggedIn);
    }

    /**
     * Open login
     */
    public static void openLoginScreen() {
        if (pokerChipHandler != null)
            pokerChipHandler.openLoginScreen();
    }

    /**
     * Turn off the poker chip feature
     */
    public static void turnOff() {
        if (pokerChipHandler != null)
            pokerChipHandler.turnOff();
    }

    /**
     * Stop highlight action
     */
    public static void stopHighlight() {
        if (pokerChipHandler != null)
            pokerChipHandler.stopHighlight();
    }

    /**
     * Start highlight action
     *
     * @param openPopover flag for restoring the popover
     */
    public static void startHighlight(boolean openPopover) {
        if (pokerChipHandler != null)
            pokerChipHandler.startHighlight(openPopover);
    }

    /**
     * Updated interaction context
     */
    public static void interactionContextUpdated() {
        if (pokerChipHandler != null)
            pokerChipHandler.interactionContextUpdated();
    }

    /**
     * Create new tracking capture point
     */
    public static void createNewTrackingCapturePoint() {
        if (pokerChipHandler != null)
            pokerChipHandler.createNewTrackingCapturePoint();
    }

    /**
     * Get the UI handler for the poker chip
     *
     * @return {@link OnePokerChipUIHandler} the PokerChip UI handler instance
     */
    public static OnePokerChipUIHandler getHandler() {
        // Returns null until inject has succeeded.
        return pokerChipHandler != null ? pokerChipHandler.getHandler() : null;
    }

    /**
     * Thin wrapper that owns the single OnePokerChipUIHandler and forwards every call to it.
     */
    private static class PokerChipHandler {
        private final OnePokerChipUIHandler handler;

        /**
         * The UI handler is injected as soon as it is built. Its checked exceptions reach the
         * catch in inject, which leaves pokerChipHandler null.
         */
        PokerChipHandler(Activity context) throws IllegalAccessException, InstantiationException {
            handler = new OnePokerChipUIHandler(context);
            handler.inject();
        }

        void onActivityStopped(Context context) {
            handler.onActivityStopped(context);
        }

        void onActivityDestroyed(Context context) {
            handler.onActivityDestroyed(context);
        }

        void changeContext(Activity context) {
            handler.changeContext(context);
        }

        void hide(boolean closePopover) {
            handler.hide(closePopover);
        }

        void show(boolean openPopover) {
            handler.show(openPopover);
        }

        void alertHide() {
            handler.alertHide();
        }

        void alertShow() {
            handler.alertShow();
        }

        void closeLoginScreen(boolean isLoggedIn) {
            handler.closeLoginScreen(isLoggedIn);
        }

        /**
         * The public name openLoginScreen maps to openLoginView on the UI handler.
         */
        void openLoginScreen() {
            handler.openLoginView();
        }

        void turnOff() {
            handler.turnOff();
        }

        OnePokerChipUIHandler getHandler() {
            return handler;
        }

        public boolean pressOnBackButton() {
            return handler.pressOnBackButton();
        }

        public void stopHighlight() {
            handler.stopHighlight();
        }

        public void startHighlight(boolean openPopover) {
            handler.startHighlight(openPopover);
        }

        public void createNewTrackingCapturePoint() {
            handler.createNewTrackingCapturePoint();
        }

        public void interactionContextUpdated() {
            handler.interactionContextUpdated();
        }
    }

    /**
     * Press the Back button on poker chip popover.
     * @return {@link Boolean} the UI handler's result, or true when no poker chip is injected
     */
    public static boolean pressBackButton() {
        return pokerChipHandler != null ? pokerChipHandler.pressOnBackButton() : true;
    }
}
