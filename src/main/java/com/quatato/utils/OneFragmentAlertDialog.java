/*
 * A DialogFragment form of the same alert. Title and message travel in the arguments Bundle from
 * getInstance, so they survive fragment recreation. Button labels, listeners and the cancelable
 * and system-alert flags are plain fields that must be set before the dialog is created, and they
 * are not restored. onCreate reads the arguments and applies cancelability, and onCreateDialog
 * inflates the layout, wires the buttons and keeps the window. onResume reports alertShow and can
 * center the text, while button clicks and onDismiss report alertHide.
 */
package com.quatato.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quatato.R;
import com.quatato.pokerchip.OnePokerChip;

import java.lang.ref.WeakReference;

public class OneFragmentAlertDialog extends DialogFragment {

	public static final String TAG = "OneFragmentAlertDialog";
	private static final String MESSAGE_BUNDLE_KEY = "MESSAGE";
	private static final String TITLE_BUNDLE_KEY = "TITLE";

	/**
	 * Defaults to not cancelable, which is applied to the fragment in onCreate.
	 */
	private boolean isCancelable = false;
	private boolean isGravityCenter;

	private String title;
	private String message;
	private String positiveButtonName = "";
	private String negativeButtonName = "";

	private OnDialogButtonClickListener onPositiveClickListener;
	private OnDialogButtonClickListener onNegativeClickListener;

	private OnDismissListener onDismissListener;

	private Window dialogWindow;
	private boolean isSystemAlert = false;
	/**
	 * The cancel button appears only after setOnNegativeClickListener is called, even if it gets
	 * null text and a null listener.
	 */
	private boolean isSetNegativeButton;

	/**
	 * Returns the DialogFragment type, so a caller must cast to reach the listener and gravity
	 * setters.
	 */
	public static DialogFragment getInstance(String title, String message) {
		DialogFragment instance = new OneFragmentAlertDialog();
		Bundle arguments = new Bundle();
		arguments.putString(MESSAGE_BUNDLE_KEY, message);
		arguments.putString(TITLE_BUNDLE_KEY, title);
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The overridden setCancelable only stores the flag, so the real call happens here, and
		// the flag must be set before onCreate to take effect.
		super.setCancelable(isCancelable);

		Bundle arguments = getArguments();

		if (arguments != null) {
			this.message = arguments.getString(MESSAGE_BUNDLE_KEY);
			this.title = arguments.getString(TITLE_BUNDLE_KEY);
		}
	}

	public void setGravityCenter(boolean gravityCenter) {
		isGravityCenter = gravityCenter;
	}

	public void setOnPositiveClickListener(String buttonText, OnDialogButtonClickListener listener) {
		// Null text keeps the earlier label, and "" later becomes the platform OK label in
		// onCreateDialog.
		if (buttonText != null) {
			this.positiveButtonName = buttonText;
		}
		onPositiveClickListener = listener;
	}

	public void setOnNegativeClickListener(String buttonText, OnDialogButtonClickListener listener) {
		isSetNegativeButton = true;
		if (buttonText != null) {
			this.negativeButtonName = buttonText;
		}
		onNegativeClickListener = listener;
	}

	/**
	 * Only records the flag, so changing it after onCreate has no effect on the shown dialog.
	 */
	@Override
	public void setCancelable(boolean cancelable) {
		this.isCancelable = cancelable;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, including after returning from the background. alertHide runs from
		// the button listener and from onDismiss, so a back press or outside touch also shows the
		// chip again.
		OnePokerChip.alertShow();

		// dialogWindow is null until onCreateDialog has run, so centering is skipped before that.
		if (dialogWindow != null) {
			if (isGravityCenter) {
				// Centering depends on finding views with the platform's message id, a
				// "parentPanel" ancestor and an "alertTitle" descendant; if any is missing, the
				// loop stops early and nothing changes.
				TextView messageView = (TextView) dialogWindow.findViewById(android.R.id.message);
				if (messageView != null) {
					messageView.setGravity(Gravity.CENTER);

					// Walk up to the dialog's parent panel to find and center the title too
					View titleView = (View) messageView.getParent();

					// Climbs the parent chain by id string, and the chain ends with null once a
					// parent is not a View, as at the window root.
					while (titleView != null && !ElementPathHelper.getId(titleView).equals("parentPanel")) {
						titleView = titleView.getParent() instanceof View ? (View) titleView.getParent() : null;
					}

					if (titleView != null) {
						titleView = ElementPathHelper.getViewById((ViewGroup) titleView, "alertTitle");

						if (titleView != null) {
							((TextView) titleView).setGravity(Gravity.CENTER);
						}
					}
				}
			}
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getActivity must be non-null here, so the fragment has to be attached.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.OneDialogStyle);
		alertDialogBuilder.setCancelable(isCancelable);

		View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.oneres_alert_dialog, null);

		((AppCompatTextView) dialogLayout.findViewById(R.id.dialog_title)).setText(title);
		((AppCompatTextView) dialogLayout.findViewById(R.id.dialog_message)).setText(message);

		if (isSetNegativeButton) {
			// An empty negative name keeps the label that the layout defines.
			if (!negativeButtonName.equals("")) {
				((AppCompatTextView) dialogLayout.findViewById(R.id.btn_cancel)).setText(negativeButtonName);
			}

			// Each button listener holds the fragment only weakly, so the view tree does not keep
			// the fragment alive.
			dialogLayout.findViewById(R.id.btn_cancel).setOnClickListener(new DecouplingDialogDismissListener(this, onNegativeClickListener));
			dialogLayout.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
		}

		if (!positiveButtonName.equals("")) {
			((AppCompatButton) dialogLayout.findViewById(R.id.btn_positive)).setText(positiveButtonName);
		} else {
			((AppCompatButton) dialogLayout.findViewById(R.id.btn_positive)).setText(getString(android.R.string.ok));
		}

		dialogLayout.findViewById(R.id.btn_positive).setOnClickListener(new DecouplingDialogDismissListener(this, onPositiveClickListener));
		dialogLayout.findViewById(R.id.btn_positive).setVisibility(View.VISIBLE);

		alertDialogBuilder.setView(dialogLayout);

		AlertDialog alertDialog = alertDialogBuilder.create();

		// Read at creation time, so setSystemAlertDialog must be called before the dialog is
		// shown.
		if (isSystemAlert) {
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}

		// Kept for the centering done in onResume and for callers through getDialogWindow.
		dialogWindow = alertDialog.getWindow();

		return alertDialog;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.onDismissListener = listener;
	}

	/**
	 * Runs for every dismissal, including button clicks; unlike OneAlertDialog, the listener is
	 * not cleared, so it fires each time.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDismissListener != null) {
			onDismissListener.onDialogDismissed();
		}
		OnePokerChip.alertHide();
	}

	public void setSystemAlertDialog(boolean isSystemAlert) {
		this.isSystemAlert = isSystemAlert;
	}

	public Window getDialogWindow() {
		return dialogWindow;
	}

	public interface OnDialogButtonClickListener {
		void onDialogButtonClick();
	}

	public interface OnDismissListener {
		void onDialogDismissed();
	}

	/**
	 * dismissAllowingStateLoss lets a click that arrives after state has been saved close the
	 * dialog without throwing; the callback runs even when the fragment has already been
	 * collected.
	 */
	private static class DecouplingDialogDismissListener implements View.OnClickListener {
		private WeakReference<OneFragmentAlertDialog> alertDialogWeakReference;
		private OneFragmentAlertDialog.OnDialogButtonClickListener onClickListener;

		DecouplingDialogDismissListener(OneFragmentAlertDialog fragmentDialog, OneFragmentAlertDialog.OnDialogButtonClickListener onClickListener) {
			this.alertDialogWeakReference = new WeakReference<>(fragmentDialog);
			this.onClickListener = onClickListener;
		}

		public void onClick(View v) {
			if (alertDialogWeakReference != null && alertDialogWeakReference.get() != null) {
				alertDialogWeakReference.get().dismissAllowingStateLoss();
			}

			if (onClickListener != null) {
				onClickListener.onDialogButtonClick();
			}

			OnePokerChip.alertHide();
		}
	}
}
