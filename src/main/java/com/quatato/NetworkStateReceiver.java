/*
 * Broadcast receiver that handles connectivity broadcasts carrying extras. When the active network
 * is connected or connecting and NetworkController has been initialised, it tells the runtime
 * network controller that internet became available; otherwise it only logs.
 */
package com.quatato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quatato.utils.QuatatoLogger;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "NetworkStateReceiver:onReceive()");

        // Broadcasts with no extras are ignored entirely.
        if (intent.getExtras() != null) {
            if (checkInternetConnection(context)) {
                QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "NetworkStateReceiver:Network connected");

                NetworkController networkController = NetworkController.getInstance();

                // Guarded so the getter does not build a runtime controller from null fields
                // before init.
                if (networkController.isInit()) {
                    RuntimeNetworkController runtimeNetworkController = networkController.getRuntimeNetworkController();
                    runtimeNetworkController.onInternetBecomeAvailable();
                }
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "NetworkStateReceiver:No network connectivity");
            }
        }
    }

    public static boolean checkInternetConnection(Context context) {

        ConnectivityManager
                cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network means false; a network that is still connecting counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
