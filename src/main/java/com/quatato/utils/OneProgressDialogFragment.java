/*
 * Shows a modal loading dialog with a message and an indeterminate spinner, which the user cannot
 * cancel. getInstance puts the message in the fragment arguments, onCreate reads it back, and
 * onCreateDialog inflates the layout and sets the text. When no message was given, the text falls
 * back to a string resource. Callers can record an owner activity and read it back, and dismiss
 * clears it.
 */
package com.quatato.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.quatato.R;

public class OneProgressDialogFragment extends DialogFragment {

    /**
     * The message goes through the arguments Bundle, so it is still there when the system
     * recreates the fragment.
     */
    private static final String MESSAGE_BUNDLE_KEY = "MESSAGE";
    private Activity ownerActivity = null;
    private String message;

    public static final String TAG = "OneProgressDialogFragment";

    public static DialogFragment getInstance(String message) {

        OneProgressDialogFragment dialogFragment = new OneProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString(MESSAGE_BUNDLE_KEY, message);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same flag is set on the builder below; setting it here keeps back presses and
        // outside taps from dismissing the fragment's dialog.
        setCancelable(false);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null if the key is absent, and onCreateDialog turns a null message into the
            // default loading label.
            message = bundle.getString(MESSAGE_BUNDLE_KEY);
        }
    }

    public void setOwnerActivity(Activity activity) {
        this.ownerActivity = activity;
    }

    public Activity getOwnerActivity() {
        return ownerActivity;
    }

    @Override
    public void dismiss() {
        // Once shown, super.dismiss() runs even before the pending show has made the dialog, so
        // that show is undone; a fragment never shown is skipped. The owner reference is still
        // cleared either way.
        if (getFragmentManager() != null) {
            super.dismiss();
        }
        ownerActivity = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OneDialogStyle);
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.oneres_loading_dialog, null);

        AppCompatTextView messageTextView = (AppCompatTextView) dialogView.findViewById(R.id.oneres_loading_dialog_message);
        messageTextView.setText(message != null ? message : getActivity().getString(R.string.loading_label));

        // The spinner is tinted by hand only before Lollipop, with a SRC_IN color filter on its
        // indeterminate drawable; on later versions the drawable is left as inflated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.oneres_loading_dialog_progress_bar);
            progressBar.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.onecolor_volt), PorterDuff.Mode.SRC_IN);
        }

        builder.setView(dialogView);
        return builder.create();
    }

}
