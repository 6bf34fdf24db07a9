package com.quatato.utils;

import android.content.Context;

import com.quatato.R;
import com.quatato.interfaces.MessagesManager;

/**
 * Both switches list the same codes. A new code must go into both, or it gets a specific title
 * paired with the generic default message, or the reverse.
 */
public class MessagesManagerImpl implements MessagesManager {

	private Context context;

	public MessagesManagerImpl(Context context) {
		this.context = context;
	}

	@Override
	public String getTitle(int returnCode) {
		String title = "";

		switch (returnCode) {
			case 8:
				title = context.getString(R.string.conflict);
				break;
			case 18:
				title = context.getString(R.string.something_went_wrong);
				break;
			case 17:
				title = context.getString(R.string.something_went_wrong);
				break;
			case 21:
				title = context.getString(R.string.session_expired);
				break;
			case 16:
				title = context.getString(R.string.one_is_unavailable);
				break;
			case 9:
				title = context.getString(R.string.one_is_unavailable);
				break;
			case 5:
				title = context.getString(R.string.unable_to_submit_request);
				break;
			case 4:
				title = context.getString(R.string.authentication_error);
				break;
			// Codes 2 and 19 share title and message. Codes 3 and 21 also resolve to identical
			// texts in both methods.
			case 2:
			case 19:
				title = context.getString(R.string.connection_error);
				break;
			case 20:
				title = context.getString(R.string.error);
				break;
			case 6:
				title = context.getString(R.string.authorization_error);
				break;
			case 3:
				title = context.getString(R.string.session_expired);
				break;
			case 7:
				title = context.getString(R.string.no_interactions_detected_title);
				break;
			default:
				title = context.getString(R.string.something_went_wrong);
				break;
		}
		return title;
	}

	@Override
	public String getMessage(int returnCode) {
		String message = "";

		switch (returnCode) {
			case 8:
				message = context.getString(R.string.please_check_your_parameters_send);
				break;
			case 18:
				message = context.getString(R.string.your_request_has_timed_out);
				break;
			case 17:
				message = context.getString(R.string.unknown_request);
				break;
			case 21:
				message = context.getString(R.string.your_session_has_expired);
				break;
			case 16:
				message = context.getString(R.string.one_is_currently_being_serviced);
				break;
			case 9:
				message = context.getString(R.string.one_is_currently_experiencing_difficulties);
				break;
			case 5:
				message = context.getString(R.string.server_cannot_accept_this_request);
				break;
			case 2:
			case 19:
				message = context.getString(R.string.please_check_your_internet_connection);
				break;
			case 4:
				message = context.getString(R.string.incorrect_username_or_password_message);
				break;
			case 20:
				message = context.getString(R.string.empty_workspace_id);
				break;
			case 6:
				message = context.getString(R.string.you_do_not_have_permission);
				break;
			case 3:
				message = context.getString(R.string.your_session_has_expired);
				break;
			case 7:
				message = context.getString(R.string.no_interactions_detected_message);
				break;
			default:
				message = context.getString(R.string.an_error_has_occurred);
				break;
		}
		return message;
	}
}
