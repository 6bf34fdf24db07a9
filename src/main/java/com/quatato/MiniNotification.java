/*
 * Drives a mini notification. show builds a MiniNotificationView from the inherited bitmap,
 * message and style fields and hands it to a MiniOptimizationViewController, which is held only
 * through a weak reference. Every user action, timeout and dismissal ends in consume(). Before a
 * configuration change the controller's elapsed time is saved and a flag is set, so the next show
 * call restores the view from that time instead of animating it in again.
 */
package com.quatato;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Represents a mini one notification
 */
class MiniNotification extends AndroidNotificationBase {
    /**
     * Weak, so this object does not keep the controller and its views alive; every use checks for
     * null.
     */
    WeakReference<MiniOptimizationViewController> ongoingNotificationControllerWeak;

    Notification.TYPE type = Notification.TYPE.MINI_NOTIFICATION;
    private long totalElapsedTime = 0;
    private boolean restoreViewAfterConfigurationChange = false;

    @Override
    Notification.TYPE getType() {
        return type;
    }

    @Override
    public void onPositiveAction() {
        // The loop stops at the first response with a non-blank target URL and tries to open it. A
        // positive-sentiment response is remembered only from responses before that one, and the
        // last such one wins. If opening fails, the URL response is sent in place of the positive
        // one; if it succeeds, nothing is sent. Example: with responses [positive, url] and a
        // failed open, the url response is sent.
        boolean isOpenResponseTarget = false;
        OptimizationResponse positiveResponse = null;
        OptimizationResponse responseContainingTargetUrl = null;
        for (OptimizationResponse response : responses) {
            String targetUrl = response.getTargetUrl();
            if (targetUrl != null && !targetUrl.trim().isEmpty()) {
                responseContainingTargetUrl = response;
                isOpenResponseTarget = openResponseTarget(response);
                break;
            }
            if (OptimizationResponse.SENTIMENT.POSITIVE.equals(response.getSentiment())) {
                positiveResponse = response;
            }

        }


        if (!isOpenResponseTarget) {
            if (responseContainingTargetUrl != null) {
                positiveResponse = responseContainingTargetUrl;
            }
            if (positiveResponse != null) {
                sendResponse(positiveResponse);
            }
        }
        consume();
    }

    @Override
    public void onNegativeAction() {
        consume();

    }

    @Override
    public void onNeutralAction() {
        consume();
    }

    @Override
    public void onNotificationTimeExpired() {
        consume();

    }

    @Override
    void show(Activity currentActivity) {
        super.show(currentActivity);
        MiniNotificationView.Builder notificationBuilder = new MiniNotificationView.Builder(currentActivity).setBitmap(bitmap).setMessage(message);
        notificationBuilder.setTextColor(textColor).setTextSize(textSize).setBackgroundColor(backgroundColor);
        final View notificationView = notificationBuilder.build();

        final MiniOptimizationViewController controller = new MiniOptimizationViewController(currentActivity,
                notificationView, this, restoreViewAfterConfigurationChange, presentationTime);

        ongoingNotificationControllerWeak = new WeakReference<>(controller);
        // A restored view continues from the saved elapsed time rather than starting its
        // presentation again.
        if (restoreViewAfterConfigurationChange) {
            controller.showRestored(totalElapsedTime);

        } else {
            controller.showWithAnimation();
        }
    }

    @Override
    void dismiss() {
        // The notification is consumed even when the controller is already gone.
        if (ongoingNotificationControllerWeak != null && ongoingNotificationControllerWeak.get() != null) {
            ongoingNotificationControllerWeak.get().dismiss(false);
        }
        consume();
    }

    @Override
    void dismissWithAnimation() {
        if (ongoingNotificationControllerWeak != null && ongoingNotificationControllerWeak.get() != null) {
            ongoingNotificationControllerWeak.get().dismiss(true);
        }
        consume();
    }

    @Override
    void onConfigurationWillChange() {
        // The flag is set even when no controller is reachable, so the next show still takes the
        // restore path.
        restoreViewAfterConfigurationChange = true;
        if (ongoingNotificationControllerWeak != null) {
            final MiniOptimizationViewController controller = ongoingNotificationControllerWeak.get();
            if (controller != null) {
                totalElapsedTime = controller.getTotalElapsedTime();
                controller.onConfigurationWillChange();
            }
        }
    }

    @Override
    public void sendResponse(OptimizationResponse response) {
        // Without a sender the response is dropped.
        if (notificationResponseSender != null) {
            notificationResponseSender.sendResponseCodeForOptimizationPoint(response.getCode(), contextInteraction);
        }
    }

}
