/*
 * Process-wide singleton that stores the connection settings and dependencies passed to init and
 * builds the runtime and design-time network controllers from them. init wraps the keys in
 * ConnectionParameters with an empty workspace id. It builds the runtime controller in both named
 * modes and the design-time controller only in ADMIN_MODE, then marks itself initialised. Each
 * getter builds its controller on demand from the stored fields when it is missing, so it relies
 * on init having stored them. Workspace id and host name are read and written through the shared
 * ConnectionParameters.
 */
package com.quatato;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatato.interfaces.PreferenceManager;

public class NetworkController {
    /**
     * Created lazily in the synchronized getInstance; the other methods are not synchronized.
     */
    private static NetworkController instance = null;
    /**
     * Null until init runs and replaced by each later init.
     */
    ConnectionParameters connectionParameters;
    private RuntimeNetworkController runtimeNetworkController;
    private DesignTimeNetworkController designTimeNetworkController;
    private OneBase quatatoObject;
    private OneModes mode;
    private OneActivityInteractions activityInteractions;
    private Context context;
    private NotificationManager notificationManager;
    private PreferenceManager preferenceManager;
    /**
     * Set only at the end of init; NetworkStateReceiver checks it before asking for the runtime
     * controller.
     */
    private boolean isInit = false;

    /**
     * Holds the values fixed at construction; the workspace id is the only field that can change
     * afterwards.
     */
    static class ConnectionParameters {
        private String siteKey;
        private String apiKey;
        private String sharedSecret;
        private String touchpointUri;
        private String workspaceId = "";
        private String hostName;

        ConnectionParameters(@NonNull String siteKey,
                             @NonNull String apiKey,
                             @NonNull String sharedSecret,
                             @NonNull String touchpointUri,
                             @NonNull String hostName,
                             @NonNull String workspaceId){

            this.siteKey = siteKey;
            this.apiKey = apiKey;
            this.sharedSecret = sharedSecret;
            this.touchpointUri = touchpointUri;
            this.hostName = hostName;
            this.workspaceId = workspaceId;
        }

        public String getSiteKey() {
            return siteKey;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getSharedSecret() {
            return sharedSecret;
        }

        String getTouchpointUri() {
            return touchpointUri;
        }

        String getHostName() {
            return hostName;
        }

        @NonNull
        public String getWorkspaceId() {
            return workspaceId;
        }

        void setWorkspaceId(@NonNull String workspaceId) {
            this.workspaceId = workspaceId;
        }
    }

    private NetworkController(){}

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized NetworkController getInstance(){
        if(instance == null)
            instance = new NetworkController();

        return instance;
    }

    @NonNull
    public RuntimeNetworkController getRuntimeNetworkController(){
        // Built from the fields init stored; before init these are null and would be passed on
        // despite the NonNull annotations.
        if(runtimeNetworkController == null){
            instantiateRuntimeController(connectionParameters,
                    quatatoObject,
                    activityInteractions,
                    mode,
                    context,
                    notificationManager,
                    preferenceManager);
        }
        return runtimeNetworkController;
    }

    @NonNull
    public DesignTimeNetworkController getDesignTimeNetworkController(){
        // In USER_MODE init skips this controller, so the first call here builds it.
        if(designTimeNetworkController == null){
            instantiateDesigntimeController(connectionParameters,
                    quatatoObject,
                    activityInteractions,
                    mode,
                    context);
        }
        return designTimeNetworkController;
    }

    public boolean isInit() {
        return isInit;
    }

    void init(@NonNull String siteKey,
              @NonNull String apiKey,
              @NonNull String sharedSecret,
              @NonNull String touchpointUri,
              @NonNull String hostname,
              @NonNull OneBase oneObject,
              @NonNull OneActivityInteractions activityInteractions,
              @NonNull OneModes oneMode,
              @NonNull Context context,
              @NonNull NotificationManager notificationManager,
              @NonNull PreferenceManager preferenceManager){

        // Each init replaces the parameters, resets the workspace id to an empty string and builds
        // new controllers, dropping the previous ones.
        connectionParameters = new ConnectionParameters(siteKey, apiKey, sharedSecret, touchpointUri, hostname, "");
        quatatoObject = oneObject;
        this.context = context;
        mode = oneMode;
        this.activityInteractions = activityInteractions;
        this.notificationManager = notificationManager;
        this.preferenceManager = preferenceManager;

        // A mode matched by neither case builds no controller here, leaving both to be built
        // lazily by the getters.
        switch (oneMode){
            case ADMIN_MODE:
                instantiateRuntimeController(connectionParameters, oneObject, activityInteractions, oneMode, context, notificationManager, preferenceManager);
                instantiateDesigntimeController(connectionParameters, oneObject, activityInteractions, oneMode, context);
                break;
            case USER_MODE:
                instantiateRuntimeController(connectionParameters, oneObject, activityInteractions, oneMode, context, notificationManager, preferenceManager);
                break;
        }
        isInit = true;
    }

    private void instantiateRuntimeController(@NonNull ConnectionParameters connectionParameters,
                                              @NonNull OneBase oneObject,
                                              @NonNull OneActivityInteractions activityInteractions,
                                              @NonNull OneModes oneMode,
                                              @NonNull Context context,
                                              @NonNull NotificationManager notificationManager,
                                              @NonNull PreferenceManager preferenceManager) {
        // Each call creates a fresh instance and replaces any previous one.
        runtimeNetworkController = new RuntimeNetworkController();
        runtimeNetworkController.init(connectionParameters,
                oneObject,
                activityInteractions,
                oneMode,
                context,
                notificationManager,
                preferenceManager);
    }

    private void instantiateDesigntimeController(@NonNull ConnectionParameters connectionParameters,
                                                 @NonNull OneBase oneObject,
                                                 @NonNull OneActivityInteractions activityInteractions,
                                                 @NonNull OneModes oneMode,
                                                 @NonNull Context context) {
        designTimeNetworkController = new DesignTimeNetworkController();
        designTimeNetworkController.init(connectionParameters, oneObject, activityInteractions, context);
    }

    String getSiteKey() {
        return connectionParameters.getSiteKey();
    }

    /**
     * The value lives in the current ConnectionParameters, so the next init discards it; before
     * any init there is no object to write to.
     */
    void setWorkspaceId(String workspaceId) {
        connectionParameters.setWorkspaceId(workspaceId);
    }

    @NonNull
    public String getWorkspaceId() {
        // The null check returns an empty string before init; getSiteKey and getHostName have no
        // such guard and need init first.
        return connectionParameters == null ? "" : connectionParameters.getWorkspaceId();
    }

    @NonNull
    public String getHostName() {
        return connectionParameters.getHostName();
    }
}
