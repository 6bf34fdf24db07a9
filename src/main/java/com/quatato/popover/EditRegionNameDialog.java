/*
 * Builds a rename dialog whose region id, path and current name live in the fragment arguments, so
 * they come back when the fragment is recreated. Saving trims the input, skips empty or unchanged
 * names, and sends the rename through the design-time controller wrapped in a progress indicator.
 * On success the highlight helper is asked to redraw; on failure any server message is shown as a
 * toast.
 */
package com.quatato.popover;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.quatato.NetworkController;
import com.quatato.NetworkOperationUICallback;
import com.quatato.R;
import com.quatato.adminscreens.ProgressAlertManager;
import com.quatato.highlight.HighlightHelper;

/**
 * Renames a region (interaction). The region is kept in the arguments; the highlight helper, which
 * redraws the highlights and the popover with the new name, is set again by PopoverHelper after a
 * rerun.
 */
public class EditRegionNameDialog extends DialogFragment {

    private static final String INTERACTION_ID_KEY = "INTERACTION_ID";
    private static final String INTERACTION_PATH_KEY = "INTERACTION_PATH";
    private static final String INTERACTION_NAME_KEY = "INTERACTION_NAME";

    /**
     * Not kept in the arguments, so after the fragment is recreated this is null until
     * setHighlightHelper is called again.
     */
    private HighlightHelper highlightHelper;

    public static EditRegionNameDialog getInstance(HighlightHelper highlightHelper, RegionMetaInformation regionMetaInformation) {
        EditRegionNameDialog dialog = new EditRegionNameDialog();
        Bundle arguments = new Bundle();
        arguments.putString(INTERACTION_ID_KEY, regionMetaInformation.getInteractionId());
        arguments.putString(INTERACTION_PATH_KEY, regionMetaInformation.getInteractionPath());
        arguments.putString(INTERACTION_NAME_KEY, regionMetaInformation.getInteractionName());
        dialog.setArguments(arguments);
        dialog.setHighlightHelper(highlightHelper);
        return dialog;
    }

    public void setHighlightHelper(HighlightHelper highlightHelper) {
        this.highlightHelper = highlightHelper;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The input is built in code and prefilled with the current name; single-line so the name
        // cannot contain line breaks.
        final EditText nameInput = new EditText(getActivity());
        nameInput.setSingleLine(true);
        nameInput.setText(getArguments().getString(INTERACTION_NAME_KEY));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.popover_rename_region)
                .setView(nameInput)
                .setPositiveButton(R.string.popover_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes a whitespace-only input count as empty and "Home " match
                        // a stored "Home".
                        saveName(nameInput.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.popover_cancel, null)
                .create();
    }

    private void saveName(String newName) {
        Bundle arguments = getArguments();
        // Example: stored name "Checkout", input "Checkout " trimmed to "Checkout" equals it, so
        // no request is sent; an empty input is likewise dropped.
        if (newName.isEmpty() || newName.equals(arguments.getString(INTERACTION_NAME_KEY))) {
            return;
        }
        // The controller caches the renamed interaction, so a redraw shows the new name.
        NetworkController.getInstance().getDesignTimeNetworkController().editInteractionName(
                arguments.getString(INTERACTION_ID_KEY),
                arguments.getString(INTERACTION_PATH_KEY),
                newName,
                ProgressAlertManager.getInstance().wrapInToProgressIndicator(new NetworkOperationUICallback() {
                    @Override
                    public void onSuccess(Object dataModel) {
                    }

                    @Override
                    public void onSuccess() {
                        // When the helper is missing, the rename is still saved but the highlights
                        // and popover are not redrawn.
                        if (highlightHelper != null) {
                            highlightHelper.interactionContextUpdated();
                        }
                    }

                    @Override
                    public void onFailure(int type, String message) {
                        // A failure without a message shows no toast.
                        if (message != null && !message.isEmpty()) {
                            ProgressAlertManager.getInstance().showToast(message, Toast.LENGTH_LONG);
                        }
                    }
                }));
    }
}
