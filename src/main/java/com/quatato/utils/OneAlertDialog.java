/*
 * Builds and shows a non-cancelable AlertDialog from a custom layout, either as a loading spinner
 * with a message or as an alert with title, message, a positive button and an optional negative
 * button. The setters only fill fields, and show builds a fresh dialog from them on each call,
 * keeping the newest one in alertDialog for dismiss. Alerts report OnePokerChip.alertShow when
 * shown. Static listener classes then fire the caller's callbacks at most once and report
 * alertHide on dismissal.
 */
package com.quatato.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.quatato.R;
import com.quatato.pokerchip.OnePokerChip;

public class OneAlertDialog {

    /**
     * When true, show sets the window type to TYPE_SYSTEM_ALERT so the dialog can appear without
     * an Activity, which the platform allows only with the system-alert-window permission.
     */
    private boolean isSystemAlert = false;
    private boolean isProgressDialog = false;
    private Activity ownerActivity;

    private OneFragmentAlertDialog.OnDismissListener dismissListener;
    private OneFragmentAlertDialog.OnDialogButtonClickListener okClickListener;

    private String title;
    private String message;
    /**
     * "" shows the platform OK label, and an empty negative name hides the cancel button; show
     * calls methods on both strings, so neither may be null.
     */
    private String positiveButtonName = "";
    private String negativeButtonName = "";

    /**
     * Null until the first show, so calling dismiss before that does nothing; each later show
     * replaces it.
     */
    AlertDialog alertDialog;

    public OneAlertDialog() {

    }

    public OneAlertDialog(String title, String message, String positiveButtonName, String negativeButtonName, boolean isSystemAlert) {
        this.title = title;
        this.message = message;
        this.positiveButtonName = positiveButtonName;
        this.negativeButtonName = negativeButtonName;
        this.isSystemAlert = isSystemAlert;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnPositiveClickListener(OneFragmentAlertDialog.OnDialogButtonClickListener listener) {
        this.okClickListener = listener;
    }

    public void setOnDismissListener(OneFragmentAlertDialog.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setProgressDialog(boolean isProgressDialog) {
        this.isProgressDialog = isProgressDialog;
    }

	public void dismiss() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

    public void show(final Context context) {
        // ownerActivity is set only for Activity contexts and otherwise keeps its previous value.
        if (context instanceof Activity) {
            ownerActivity = (Activity) context;
        }

        View alertLayout;
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.OneDialogStyle);

        // The progress variant ignores title and buttons and gets no dismiss listener, so it
        // neither reports alertShow nor alertHide.
        if (isProgressDialog) {
			LayoutInflater inflater = ThemingUtil.getOneThemedLayoutInflater(context);

			alertLayout = inflater.inflate(R.layout.oneres_loading_dialog, null);
			((AppCompatTextView) alertLayout.findViewById(R.id.oneres_loading_dialog_message)).setText(message != null ? message : context.getString(R.string.loading_label));

			// Below API 21 the spinner's indeterminate drawable is tinted with a SRC_IN color
			// filter.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				ProgressBar progressbar = (ProgressBar) alertLayout.findViewById(R.id.oneres_loading_dialog_progress_bar);
				progressbar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.onecolor_volt), PorterDuff.Mode.SRC_IN);
			}
		} else {
			alertLayout = ThemingUtil.getOneThemedLayoutInflater(context).inflate(R.layout.oneres_alert_dialog, null);
			((AppCompatTextView) alertLayout.findViewById(R.id.dialog_title)).setText(title);
			((AppCompatTextView) alertLayout.findViewById(R.id.dialog_message)).setText(message);

			// In alert mode the positive button is always visible; an empty name falls back to the
			// platform OK string.
			alertLayout.findViewById(R.id.btn_positive).setVisibility(View.VISIBLE);
			((AppCompatButton) alertLayout.findViewById(R.id.btn_positive)).setText(positiveButtonName.equals("") ? context.getString(android.R.string.ok) : positiveButtonName);
		}

        // Back press and outside touch cannot close the dialog, so it closes only through its
        // buttons or dismiss.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(alertLayout);

        // The dialog must exist before the button listeners are built, since they hold it in order
        // to dismiss it.
        alertDialog = alertDialogBuilder.create();

        if (!isProgressDialog) {
			alertDialog.setOnDismissListener(new DismissListener(dismissListener));
			alertLayout.findViewById(R.id.btn_positive).setOnClickListener(new PositiveClickListener(alertDialog, okClickListener));

			if (!negativeButtonName.isEmpty()) {
				alertLayout.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
				((AppCompatTextView) alertLayout.findViewById(R.id.btn_cancel)).setText(negativeButtonName);
				// The negative button reuses PositiveClickListener with no callback, so it only
				// dismisses; the dismiss callback still fires through DismissListener.
				alertLayout.findViewById(R.id.btn_cancel).setOnClickListener(new PositiveClickListener(alertDialog, null));
			}
		}

        if (isSystemAlert) {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // A finishing Activity skips show entirely, and alertShow too, while non-Activity contexts
        // always show.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			alertDialog.show();

			if (!isProgressDialog) {
				OnePokerChip.alertShow();
			}
        }
    }

    public Activity getOwnerActivity() {
        return ownerActivity;
    }

    /**
     * Calls the caller's dismiss callback once and then drops it, but reports alertHide on every
     * dismissal.
     */
    private static class DismissListener implements DialogInterface.OnDismissListener {
		private OneFragmentAlertDialog.OnDismissListener dismissListener;

		public DismissListener(OneFragmentAlertDialog.OnDismissListener dismissListener) {
			this.dismissListener = dismissListener;
		}

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dismissListener != null) {
                dismissListener.onDialogDismissed();
				dismissListener = null;
            }

            OnePokerChip.alertHide();
        }
    }

    /**
     * Dismisses the dialog and then calls the callback, if any, clearing it so a repeated click
     * cannot fire it twice.
     */
    private static class PositiveClickListener implements View.OnClickListener {
		private AlertDialog alertDialog;
		private OneFragmentAlertDialog.OnDialogButtonClickListener okClickListener;

		public PositiveClickListener(AlertDialog alertDialog, OneFragmentAlertDialog.OnDialogButtonClickListener okClickListener) {
			this.alertDialog = alertDialog;
			this.okClickListener = okClickListener;
		}

		@Override
		public void onClick(View v) {
			alertDialog.dismiss();

			if (okClickListener != null) {
				okClickListener.onDialogButtonClick();
				okClickListener = null;
			}
		}
	}
}
