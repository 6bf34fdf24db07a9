/*
 * Coordinates notifications so that at most one is being prepared (the pending slot) and one is on
 * screen (ongoingNotification). addNotification fills the pending slot and starts prepare(). The
 * ready callback arrives on a worker thread and is posted to the main thread, where it frees the
 * slot and decides whether to show. Activity lifecycle callbacks hide or cancel notifications when
 * screens change, except that a mini notification is kept across a configuration change.
 * Interaction removal, release selection and mode changes also dismiss the shown notification.
 */
package com.quatato;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.quatato.model.PreviewModeModel;
import com.quatato.model.PreviewUIStateConsumer;
import com.quatato.model.PreviewUIStateProvider;
import com.quatato.utils.QuatatoLogger;

class NotificationManager extends NotificationManagerBase<Notification>
        implements AndroidNotificationBase.OnNotificationConsumed,
        Notification.OnNotificationReadyListener,
        PreviewModeModel.OnModeChangedListener,
        PreviewModeModel.OnActiveReleaseChangeListener, PreviewUIStateConsumer {
    private static final String TAG = NotificationManager.class.getSimpleName();
    private static boolean DEBUG = true;

    /**
     * Main-looper handler that moves ready callbacks onto the UI thread before any view work.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Notification currently on screen, or null; only removeNotification changes it under the
     * lock.
     */
    AndroidNotificationBase ongoingNotification;
    /**
     * Mini notification held from onActivityPaused during a configuration change until
     * onActivityResumed shows it again; while set, onNotificationReady shows nothing new.
     */
    private AndroidNotificationBase retainedNotification;
    private PreviewUIStateProvider previewUIStateProvider;

    /**
     * Notification whose prepare() is in flight; read and written through synchronized accessors
     * because the ready and failed callbacks run on worker threads.
     */
    private AndroidNotificationBase pendingNotification;

    private synchronized void setPendingNotification(AndroidNotificationBase pendingNotification) {
        this.pendingNotification = pendingNotification;
    }

    private synchronized AndroidNotificationBase getPendingNotification() {
        return pendingNotification;
    }

    public NotificationManager(One one) {
        super(one);
    }

    /**
     * The effective condition is: something is shown, it is not a FullscreenNotification, and it
     * belongs to the removed interaction.
     */
    void onInteractionRemoved(String removedInteractionPath) {
        /**
         * If we have notification that is showing up and we have removed interaction
         * that this notification is depended on then it should be removed from screen.
         * The exception is for {@link FullscreenNotification} which has to be closed
         * through close button in notification window.
         */
        if ((ongoingNotification == null || !(ongoingNotification instanceof FullscreenNotification))
                && ongoingNotification != null
                && ongoingNotification.getContextInteraction().equals(removedInteractionPath)) {
            ongoingNotification.dismissWithAnimation();
            removeNotification(ongoingNotification);
        }
    }

    /**
     * Dismisses instead of showing when the preview panel is open or no activity is on screen.
     */
    private void showNotification() {
        if (ongoingNotification != null) {
            if (previewUIStateProvider != null && previewUIStateProvider.isPreviewPanelShown()) {
                ongoingNotification.dismiss();
            } else {
                Activity activity = one.quatatoContext.getOnScreenActivity();
                if (activity == null) {
                    ongoingNotification.dismiss();
                } else {
                    ongoingNotification.show(activity);
                }
            }
        }
    }

    /**
     * Keeps a notification belonging to the current interaction, but always cancels the pending
     * one.
     */
    void hideOnNewInteraction(String currentActiveInteraction){
        if(ongoingNotification != null){
            if(!ongoingNotification.contextInteraction.equals(currentActiveInteraction)){
                ongoingNotification.dismiss();
            }
        }

        cancelPendingNotifications();
    }

    /**
     * Synchronized on the same monitor as the accessors, so the check, cancel and clear happen as
     * one step.
     */
    private synchronized void cancelPendingNotifications(){
        if(getPendingNotification() != null){
            getPendingNotification().cancel();
            setPendingNotification(null);
        }
    }

    /**
     * Only a mini notification during a configuration change is retained; any other pause leaves
     * the state as it is, and onActivityStarted clears it later.
     */
    void onActivityPaused(Activity activity) {
        if (ongoingNotification != null
                && Notification.TYPE.MINI_NOTIFICATION.equals(ongoingNotification.getType())) {
            /**
             * For MINI_NOTIFICATION we should check what was the reason for activity paused,
             * in all cases exception is configuration change.
             */
            if (activity.isChangingConfigurations()) {
                ongoingNotification.onConfigurationWillChange();
                retainedNotification = ongoingNotification;
            }
        }
    }

    /**
     * Removal is skipped only when a FullscreenNotification is shown and the starting activity is
     * its own screen. During a configuration change the new activity starts before it resumes, so
     * a retained mini notification is dismissed here and shown again in onActivityResumed.
     */
    void onActivityStarted(Activity activity) {
        /**
         * FullscreenNotification is displayed on top of its own {@link FullScreenNotificationScreen},
         * so starting that screen should not cause removal of the FullscreenNotification.
         */
        if (!(ongoingNotification instanceof FullscreenNotification)
                || !(activity instanceof FullScreenNotificationScreen)) {
            if (ongoingNotification != null) {
                ongoingNotification.dismiss();
            }
            ongoingNotification = null;
            /**
             * we are consuming another screen, therefore pending notification must be cancelled.
             */
            cancelPendingNotifications();
        }
    }

    /**
     * A transparent activity leaves the retained notification waiting for a later resume.
     */
    void onActivityResumed(Activity activity) {
        if (!ActivityTransparencyRules.isTransparent(activity)
                && retainedNotification != null) {
            ongoingNotification = retainedNotification;
            retainedNotification = null;
            ongoingNotification.show(activity);
        }
    }

    void removeNotification(AndroidNotificationBase notification) {
        synchronized (this) {
            // Identity check, so a completion callback from an older notification cannot clear a
            // newer one.
            if (ongoingNotification == notification) {
                ongoingNotification = null;
            }
        }
    }

    /**
     * callback method from the notification, notification completed its task and it should be removed.
     *
     * @param notification
     */
    @Override
    public void onNotificationCompleted(AndroidNotificationBase notification) {
        removeNotification(notification);
    }

    /**
     * Only accepted in PREVIEW or USER mode and for MINI_NOTIFICATION or FULL types; the
     * notification must be an AndroidNotificationBase because of the cast below.
     */
    @Override
    void addNotification(Notification notification) {
        if (notification != null) {
            int mode = OneInternalProvider.provideAdminModeModel().getMode();
            if (mode == PreviewModeModel.Mode.PREVIEW || mode == PreviewModeModel.Mode.USER) {
                if (Notification.TYPE.MINI_NOTIFICATION == notification.getType() || Notification.TYPE.FULL == notification.getType()) {
                    // A second notification is dropped, not queued, while one is still preparing.
                    if (getPendingNotification() != null) {
                        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL,
                                "Skipping an optimization because another one is going to be shown");
                        return;
                    }

                    // The listener and the slot are set before prepare(), so a callback raised
                    // during prepare() finds the slot filled.
                    notification.setOnNotificationReadyListener(this);
                    setPendingNotification((AndroidNotificationBase) notification);
                    notification.prepare();
                }
            }
        }
    }

    @WorkerThread
    @Override
    public void onNotificationReady(final Notification notification) {

        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a notification dropped below still frees the slot for the next
                // addNotification; a slot taken since by another notification is kept.
                if (getPendingNotification() == notification) {
                    setPendingNotification(null);
                }
                if (notification.isCancelled) {
                    return;
                }
                // A notification that is already shown or retained is never replaced; the new one
                // is dropped.
                if (ongoingNotification != null) {
                    return;
                }

                if (retainedNotification != null) {
                    return;
                }

                AndroidNotificationBase androidNotification = (AndroidNotificationBase) notification;
                // Shown when its context interaction is on screen, or when it does not depend on
                // one.
                if (OneInternalProvider.getOneInternal().quatatoContext.isInteractionOnScreen(notification.contextInteraction)
                        || !notification.isDependenceOnScreen()) {
                    ongoingNotification = androidNotification;
                    ongoingNotification.setOnConsumedCallback(NotificationManager.this);
                    showNotification();
                }
            }
        });

    }

    @WorkerThread
    @Override
    public void onNotificationFailed(Notification notification) {
        // Frees the slot only if this notification still holds it.
        if (getPendingNotification() == notification) {
            setPendingNotification(null);
        }
    }

    @Override
    public void onNewReleaseSelected() {
        // A new release invalidates both the shown and the pending notification.
        if (ongoingNotification != null) {
            ongoingNotification.dismiss();
        }
        cancelPendingNotifications();
    }

    @Override
    public void onModeChanged(int mode) {
        // The mode value is not used: any mode change clears both slots.
        if (ongoingNotification != null) {
            ongoingNotification.dismiss();
        }
        cancelPendingNotifications();
    }

    @Override
    public void setPreviewUIStateProvider(PreviewUIStateProvider previewUIStateProvider) {
        this.previewUIStateProvider = previewUIStateProvider;
    }
}
