/*
 * Shared singleton that remembers the most recently resumed activity through a weak reference and
 * uses it to show alerts, toasts and progress dialogs. Wrapping a network callback gives a handler
 * that shows a progress dialog on the current activity, and again on each activity resumed while
 * the call is pending. When the call succeeds or fails, the handler dismisses its dialog, forwards
 * the result and leaves the manager's pending list. Until onActivityResumed has been called with a
 * live activity, alerts and toasts do nothing.
 */
package com.quatato.adminscreens;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.widget.Toast;

import com.quatato.NetworkOperationUICallback;
import com.quatato.OneActivityCallbacks;
import com.quatato.utils.OneAlertDialog;
import com.quatato.utils.OneFragmentAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProgressAlertManager implements OneActivityCallbacks {
    /**
     * Created lazily by getInstance on first call and kept for the life of the process.
     */
    private static ProgressAlertManager INSTANCE = null;

    /**
     * Fragment tag used to find and replace the alert currently shown.
     */
    private static final String ALERT_DIALOG_TAG = "ONE_ALERT_DIALOG";

    /**
     * Weak, so a finished activity can still be collected; every use checks both the reference and
     * its target for null.
     */
    WeakReference<Activity> onScreenActivity;

    /**
     * Handlers whose calls are still pending; each one is removed when its success or failure
     * callback runs.
     */
    private List<ProgressDialogHandler> alertCallbacks = new ArrayList<>();
    private Fragment alertDialog;

    public static ProgressAlertManager getInstance() {
        if(INSTANCE == null)
            INSTANCE = new ProgressAlertManager();
        return INSTANCE;
    }

    /**
     * The handler starts in the running state. If an activity is already on screen, its dialog
     * shows at once; otherwise it appears on the next resume. A null message gives a progress
     * dialog with no text.
     */
    public ProgressDialogHandler wrapInToProgressIndicatorWithMessage(NetworkOperationUICallback callbackToWrap, String message) {
        ProgressDialogHandler progressDialogHandler = new ProgressDialogHandler(true, callbackToWrap);
        progressDialogHandler.setAlertManager(this);
        progressDialogHandler.setProgressMessage(message);

        if (onScreenActivity != null) {
            if (onScreenActivity.get() != null)
            {
                progressDialogHandler.onActivityResumed(onScreenActivity.get());
            }
        }
        alertCallbacks.add(progressDialogHandler);
        return progressDialogHandler;
    }

    public ProgressDialogHandler wrapInToProgressIndicator(NetworkOperationUICallback<?> callbackToWrap) {
        return wrapInToProgressIndicatorWithMessage(callbackToWrap, null);
    }

    /**
     * Stops later resumes from showing a dialog for a call that has already finished.
     */
    private void onCallbackHandled(ProgressDialogHandler progressDialogHandler) {
        alertCallbacks.remove(progressDialogHandler);
    }

    // remembers the visible activity and lets pending handlers show their progress on it
    @Override
    public void onActivityResumed(Activity activity) {
        onScreenActivity = new WeakReference<Activity>(activity);
        // The handlers' onActivityResumed does not touch this list, so indexing through it while
        // they run is stable.
        for (int i = 0; i < alertCallbacks.size(); i++) {
            ProgressDialogHandler progressDialogHandler = alertCallbacks.get(i);
            progressDialogHandler.onActivityResumed(activity);
        }
    }

    /**
     * With no live activity both strings are null, and the overload below then does nothing
     * because it also needs an activity.
     */
    public void showSimpleAlert(int titleId, int messageId) {
        String title = onScreenActivity!=null&&onScreenActivity.get()!=null?onScreenActivity.get().getString(titleId):null;
        String message = onScreenActivity!=null&&onScreenActivity.get()!=null?onScreenActivity.get().getString(messageId):null;
        showSimpleAlert(title, message, false);
    }

    public void showSimpleAlert(String title, String message, boolean isGravityCenter) {
        if (onScreenActivity != null)
        {
            if (onScreenActivity.get() != null) {
                    FragmentManager fm = onScreenActivity.get().getFragmentManager();
                // Dismisses any alert already shown under the tag, so at most one of these alerts
                // is visible; allowing state loss avoids a failure when state is already saved.
                alertDialog = fm.findFragmentByTag(ALERT_DIALOG_TAG);
                if (alertDialog != null) {
                    ((DialogFragment) alertDialog).dismissAllowingStateLoss();
                    alertDialog = null;
                }

                if(alertDialog==null) {
                    alertDialog = OneFragmentAlertDialog.getInstance(title, message);
                    ((OneFragmentAlertDialog) alertDialog).setGravityCenter(isGravityCenter);
                    ((DialogFragment)alertDialog).show(fm, ALERT_DIALOG_TAG);
                }
            }
        }
    }

    /**
     * No-op when no live activity is known.
     */
    public void showToast(String toastMessage, int toastLength) {
        if (onScreenActivity != null && onScreenActivity.get() != null) {
            Toast.makeText(onScreenActivity.get(), toastMessage, toastLength).show();
        }

    }

    /**
     * Resolves the string through the current activity, and does nothing without one.
     */
    public void showToast(int toastMessageResource, int toastLength) {
        if (onScreenActivity != null && onScreenActivity.get() != null) {
            Toast.makeText(onScreenActivity.get(), onScreenActivity.get().getString(toastMessageResource), toastLength).show();
        }

    }

    private void showToastInternal(final Context context, final String toastMessage, final int toastLength) {
            Toast.makeText(context, toastMessage, toastLength).show();
    }

    /**
     * Wraps a NetworkOperationUICallback so that a progress dialog stays visible while the call
     * runs. The manager must be set before any result arrives, because each result path calls back
     * into it.
     */
    public static class ProgressDialogHandler implements NetworkOperationUICallback, OneActivityCallbacks {
        /**
         * True from creation until a success or failure arrives; only while it is true do resumes
         * show a dialog.
         */
        private boolean isRunning;
        private OneAlertDialog progressDialog;
        /**
         * May be null; results are then only used to dismiss the dialog and leave the pending
         * list.
         */
        NetworkOperationUICallback callbackDelegate;
        ProgressAlertManager alertManager;
        String progressMessage;
        private ProgressDialogHandler(boolean startNow, NetworkOperationUICallback<?> callbackDelegate) {
            this.isRunning = startNow;
            this.callbackDelegate = callbackDelegate;
        }

        @Override
        public void onSuccess(Object object) {
            // Cleared before anything else so a resume arriving during forwarding does not show
            // the dialog again.
            isRunning = false;
            dismissProgress();
            if (callbackDelegate != null) {
                callbackDelegate.onSuccess(object);
            }
            alertManager.onCallbackHandled(this);
        }

        @Override
        public void onSuccess() {
            isRunning = false;
            dismissProgress();
            if (callbackDelegate != null) {
                callbackDelegate.onSuccess();
            }
            alertManager.onCallbackHandled(this);
        }

        @Override
        public void onFailure(int status, String message) {
            isRunning = false;
            dismissProgress();
            if (callbackDelegate != null) {
                callbackDelegate.onFailure(status, message);
            }
            alertManager.onCallbackHandled(this);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Shows the dialog again when the resumed activity does not own the current dialog.
            // For example, after switching activities the new one gets its own dialog while the
            // call is still pending; the previous activity's dialog is dismissed first.
            if (isRunning &&
                    (
                            (progressDialog == null ||
                                    !activity.equals(progressDialog.getOwnerActivity()))
                    )
                    ) {
                // Dismisses the dialog owned by the previous activity before creating one for the
                // resumed activity.
                dismissProgress();
                progressDialog = new OneAlertDialog();
                progressDialog.setProgressDialog(true);
                progressDialog.setMessage(progressMessage);
                progressDialog.show(activity);
                isRunning = true;
            }
        }

        /**
         * Clears the field after dismissing, so repeated calls, such as a result arriving with no
         * dialog shown, do nothing.
         */
        private void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        private void setAlertManager(ProgressAlertManager alertManager) {
            this.alertManager = alertManager;
        }

        private void setProgressMessage(String progressMessage) {
            this.progressMessage = progressMessage;
        }
    }
}
