/*
 * Broadcast receiver that only writes a debug-level log line, naming the app's package, to record
 * that its process started.
 */
package com.quatato.messaging;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatato.utils.QuatatoLogger;

import java.util.Locale;

public class BootCompletionReceiver extends BroadcastReceiver {

    /**
     * onReceive never checks the intent action, so every delivered broadcast produces the same log
     * line.
     */
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();
        QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL,
                String.format(Locale.US, "%s application process started", packageName)
        );
    }
}
