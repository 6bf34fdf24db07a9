/*
 * Turns an integer error code into a localized dialog title and message by reading string
 * resources through the held Context. getTitle and getMessage switch over the same ErrorType
 * constants separately, so a new code needs a case in both, and any code that neither switch lists
 * gets the generic default strings.
 */
package com.quatato.utils;

import android.content.Context;

import com.quatato.ErrorType;
import com.quatato.R;
import com.quatato.interfaces.MessagesManager;

public class MessagesManagerImpl implements MessagesManager {

	/**
	 * Used only for getString, so it must be non-null by the time either lookup runs.
	 */
	private Context context;

	public MessagesManagerImpl(Context context) {
		this.context = context;
	}

	@Override
	public String getTitle(int returnCode) {
		// The empty initial value is never returned, because every branch, the default included,
		// assigns a resource string.
		String title = "";

		switch (returnCode) {
			case ErrorType.CONFLICT_409:
				title = context.getString(R.string.conflict);
				break;
			// 408 and 400 share the default's generic title and are told apart only by their
			// messages.
			case ErrorType.TIMED_OUT_408:
				title = context.getString(R.string.something_went_wrong);
				break;
			case ErrorType.BAD_REQUEST_400:
				title = context.getString(R.string.something_went_wrong);
				break;
			case ErrorType.METHOD_NOT_ALLOWED_405:
				// 405 is presented exactly like UNAUTHORIZED_EXPIRED, with a session-expired title
				// here and the same your_session_has_expired message in getMessage.
				title = context.getString(R.string.session_expired);
				break;
			case ErrorType.INTERNAL_MAINTENANCE_503:
				title = context.getString(R.string.one_is_unavailable);
				break;
			case ErrorType.INTERNAL_SERVER_ERROR_500:
				title = context.getString(R.string.one_is_unavailable);
				break;
			case ErrorType.CONNECTIVITY_ERROR:
				title = context.getString(R.string.unable_to_submit_request);
				break;
			case ErrorType.UNAUTHORIZED:
				title = context.getString(R.string.authentication_error);
				break;
			// The two cases fall through to one branch, so no-internet and connection-timeout show
			// the same title.
			case ErrorType.NO_INTERNET_CONNECTION:
			case ErrorType.CONNECTION_TIMEOUT:
				title = context.getString(R.string.connection_error);
				break;
			case ErrorType.EMPTY_WORKSPACE_ID:
				title = context.getString(R.string.error);
				break;
			case ErrorType.FORBIDDEN_403:
				title = context.getString(R.string.authorization_error);
				break;
			case ErrorType.UNAUTHORIZED_EXPIRED:
				title = context.getString(R.string.session_expired);
				break;
			case ErrorType.NO_INTERACTIONS_DETECTED:
				title = context.getString(R.string.no_interactions_detected_title);
				break;
			// Any unlisted code, such as a raw HTTP status with no case above, ends up here.
			default:
				title = context.getString(R.string.something_went_wrong);
				break;
		}
		return title;
	}

	@Override
	public String getMessage(int returnCode) {
		// As in getTitle, the empty default is always replaced before the return.
		String message = "";

		switch (returnCode) {
			case ErrorType.CONFLICT_409:
				message = context.getString(R.string.please_check_your_parameters_send);
				break;
			case ErrorType.TIMED_OUT_408:
				message = context.getString(R.string.your_request_has_timed_out);
				break;
			case ErrorType.BAD_REQUEST_400:
				message = context.getString(R.string.unknown_request);
				break;
			case ErrorType.METHOD_NOT_ALLOWED_405:
				message = context.getString(R.string.your_session_has_expired);
				break;
			case ErrorType.INTERNAL_MAINTENANCE_503:
				message = context.getString(R.string.one_is_currently_being_serviced);
				break;
			case ErrorType.INTERNAL_SERVER_ERROR_500:
				message = context.getString(R.string.one_is_currently_experiencing_difficulties);
				break;
			case ErrorType.CONNECTIVITY_ERROR:
				message = context.getString(R.string.server_cannot_accept_this_request);
				break;
			// The same fall-through as in getTitle, so both connection failures ask the user to
			// check their internet connection.
			case ErrorType.NO_INTERNET_CONNECTION:
			case ErrorType.CONNECTION_TIMEOUT:
				message = context.getString(R.string.please_check_your_internet_connection);
				break;
			case ErrorType.UNAUTHORIZED:
				message = context.getString(R.string.incorrect_username_or_password_message);
				break;
			case ErrorType.EMPTY_WORKSPACE_ID:
				message = context.getString(R.string.empty_workspace_id);
				break;
			case ErrorType.FORBIDDEN_403:
				message = context.getString(R.string.you_do_not_have_permission);
				break;
			case ErrorType.UNAUTHORIZED_EXPIRED:
				message = context.getString(R.string.your_session_has_expired);
				break;
			case ErrorType.NO_INTERACTIONS_DETECTED:
				message = context.getString(R.string.no_interactions_detected_message);
				break;
			// The unlisted-code message, which pairs with the something_went_wrong title from
			// getTitle.
			default:
				message = context.getString(R.string.an_error_has_occurred);
				break;
		}
		return message;
	}
}
