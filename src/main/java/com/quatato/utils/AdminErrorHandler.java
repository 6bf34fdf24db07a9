/*
 * Extends the base network error handling by showing an alert whose title and message come from
 * MessagesManagerImpl for the error type. logNetworkError always passes type 0 and no listener.
 * When OK is pressed, the dialog opens the login screen for the three listed auth or workspace
 * types, stops highlighting for NO_INTERACTIONS_DETECTED, and then calls the caller's listener if
 * one was given.
 */
package com.quatato.utils;

import android.content.Context;

import com.quatato.ErrorType;
import com.quatato.connectivity.NetworkOperationError;
import com.quatato.pokerchip.OnePokerChip;

public class AdminErrorHandler extends NetworkErrorHandler {

    private MessagesManagerImpl messagesManager;
    private Context context;

    /**
     * The same context is used for the message lookups, the OK label and showing the dialog.
     */
    public AdminErrorHandler(Context context) {
        this.context = context;
        this.messagesManager = new MessagesManagerImpl(context);
    }

    @Override
    public void logNetworkError(String identifierOperation, NetworkOperationError error) {
        super.logNetworkError(identifierOperation, error);

        errorProcessing(0, error, null);
    }

    @Override
    public void errorProcessing(final int errorType, final NetworkOperationError error,
                                final OneFragmentAlertDialog.OnDialogButtonClickListener onOkClickListener) {
        super.errorProcessing(errorType, error, onOkClickListener);

        OneAlertDialog oneAlertDialog = new OneAlertDialog(messagesManager.getTitle(errorType),
                messagesManager.getMessage(errorType), context.getString(android.R.string.ok), "", true);

        oneAlertDialog.setOnPositiveClickListener(new OneFragmentAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                // The type-specific action runs before the caller's listener.
                if (errorType == ErrorType.UNAUTHORIZED_EXPIRED
                        || errorType == ErrorType.EMPTY_WORKSPACE_ID
                        || errorType == ErrorType.FORBIDDEN_403) {

                    OnePokerChip.openLoginScreen();
                } else if (errorType == ErrorType.NO_INTERACTIONS_DETECTED) {
                    OnePokerChip.stopHighlight();
                }

                if (onOkClickListener != null) {
                    onOkClickListener.onDialogButtonClick();
                }
            }
        });

        oneAlertDialog.show(context);
    }
}
