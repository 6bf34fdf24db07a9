/*
 * Opens the URL given at construction in WebViewActivity, passing it as the TARGET_URL intent
 * extra.
 */
package com.quatato.utils;

import android.content.Context;
import android.content.Intent;

import com.quatato.WebViewActivity;

public class NotificationViewer {

	private String targetUrl = "";

	public NotificationViewer(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void show(Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// NEW_TASK lets show start the activity from a non-Activity context, and REORDER_TO_FRONT
		// brings an already running WebViewActivity forward instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(WebViewActivity.TARGET_URL, targetUrl);
		context.startActivity(intent);
	}


}
