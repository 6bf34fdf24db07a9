/*
 * init wires every collaborator. It builds the runtime transport only when connection parameters
 * exist, creates the QueueManager, error handler and local storage from one context, registers the
 * connectivity receiver once per application and, in user mode, queues the app-install
 * interaction. Each public send method builds a BaseRequest whose URI comes from getUri, pairs it
 * with a callback that depends on the request kind, and enqueues it with the site key and a
 * request type. Optimizations carried by responses come back through processOptimizations, which
 * builds notifications linked to this controller, so their response codes go out through the same
 * queue. Each interaction send reads the triggered-callback map, which other threads may change
 * through its synchronized wrapper.
 */
package com.quatato;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.quatato.connectivity.NetworkOperationCallback;
import com.quatato.connectivity.OneRuntimeServiceApi;
import com.quatato.connectivity.TransportImplFactory;
import com.quatato.connectivity.entitys.OptimizationActions;
import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.requests.PropertiesRequest;
import com.quatato.connectivity.entitys.requests.ResponseForOptimizationPointsRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.identitytransfer.SafeCustomTabsOneTidTransferHandler;
import com.quatato.interfaces.GetCallback;
import com.quatato.interfaces.InteractionCallback;
import com.quatato.interfaces.LocalStorageUtils;
import com.quatato.interfaces.PreferenceManager;
import com.quatato.responsehandlers.BaseCallback;
import com.quatato.responsehandlers.BaseTouchpointPropertiesCallback;
import com.quatato.responsehandlers.SendInteractionCallback;
import com.quatato.responsehandlers.SendInteractionPropertiesCallback;
import com.quatato.responsehandlers.SendInteractionUserCallback;
import com.quatato.responsehandlers.SendTriggeredInteractionCallback;
import com.quatato.utils.Base64UtilsImpl;
import com.quatato.utils.Constants;
import com.quatato.utils.InteractionPathUtils;
import com.quatato.utils.NetworkErrorHandler;
import com.quatato.utils.PropertiesManager;
import com.quatato.utils.QuatatoLogger;
import com.quatato.utils.QueueManager;
import com.quatato.utils.TextUtil;
import com.quatato.utils.Validator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the runtime requests of the public API and hands them to the QueueManager, which sends
 * them through the runtime transport. It also turns the optimizations of a response into
 * notifications and is the sender of their response codes.
 */
public class RuntimeNetworkController implements InteractionContextLoader, CapturePointsDataSender,
        NotificationResponseSender, OptimizationsHandler {

    /**
     * The identity sync URL used when identitySync is called without one: host + this path.
     */
    static final String DEFAULT_IDENTITY_SYNC_PATH = "/one/rt/identity-sync";

    /**
     * The application the NetworkStateReceiver is registered with; a re-init keeps that receiver.
     */
    private static Context receiverContext;

    /**
     * Null until init receives parameters. Until then getSiteKey gives null and getTouchpointUri
     * gives an empty string.
     */
    private NetworkController.ConnectionParameters connectionParameters;
    private OneBase oneBase;
    private OneActivityInteractions activityInteractions;
    private Context context;
    private NotificationManager notificationManager;
    private PreferenceManager preferenceManager;
    /**
     * Null until the first init. Every send goes through it, so init must run before any send.
     * Each init replaces it with a new QueueManager.
     */
    private QueueManager queueManager;
    private NetworkErrorHandler networkErrorHandler;
    private AndroidLocalStorage localStorage;
    /**
     * Maps an interaction path to the app callback that its sends should report to.
     * synchronizedMap makes each single get, put and remove atomic across threads.
     */
    private final Map<String, InteractionCallback> triggeredInteractionCallbacks =
            Collections.synchronizedMap(new HashMap<String, InteractionCallback>());

    /**
     * All arguments may be null (a controller built before init); such a controller can only
     * save properties for later.
     */
    void init(NetworkController.ConnectionParameters connectionParameters,
              OneBase oneBase,
              OneActivityInteractions activityInteractions,
              OneModes mode,
              Context context,
              NotificationManager notificationManager,
              PreferenceManager preferenceManager) {
        this.connectionParameters = connectionParameters;
        this.oneBase = oneBase;
        this.activityInteractions = activityInteractions;
        // Falls back to the application context of the running instance, so storage, the queue and
        // the receiver still get a context when the caller passes none.
        if (context == null && OneInternalProvider.oneExists()) {
            context = OneInternalProvider.provideApplicationContext();
        }
        this.context = context;
        this.notificationManager = notificationManager;
        this.preferenceManager = preferenceManager;

        OneRuntimeServiceApi runtimeApi = null;
        // Without parameters runtimeApi stays null and the QueueManager is built without a
        // transport.
        if (connectionParameters != null) {
            runtimeApi = TransportImplFactory.getRuntimeServiceApi(connectionParameters.getHostName(),
                    connectionParameters.getApiKey(), connectionParameters.getSharedSecret());
        }
        queueManager = new QueueManager(runtimeApi, preferenceManager, context);
        networkErrorHandler = new NetworkErrorHandler();
        localStorage = new AndroidLocalStorage(context);

        if (context != null) {
            registerNetworkStateReceiver(context);
        }
        // The install interaction needs parameters, preferences and user mode. The sent flag is
        // set only in its success callback, so a send that never succeeds is queued again on a
        // later init.
        if (connectionParameters != null && preferenceManager != null && mode == OneModes.USER_MODE
                && !preferenceManager.isAppInstallInteractionSent()) {
            sendAppInstallInteraction();
        }
    }

    /**
     * Static and synchronized, so repeated or concurrent inits of any controller register only one
     * receiver per remembered application context.
     */
    private static synchronized void registerNetworkStateReceiver(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (receiverContext != applicationContext) {
            receiverContext = applicationContext;
            applicationContext.registerReceiver(new NetworkStateReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Queued like a plain interaction without properties. The anonymous BaseCallback records the
     * install as sent only on success, which keeps the check in init passing until the server
     * accepts it.
     */
    private void sendAppInstallInteraction() {
        BaseRequest request = buildInteractionRequest(Constants.ONE_APP_INSTALL_INTERACTION, null);
        addToQueue(request, new BaseCallback(Constants.ONE_APP_INSTALL_INTERACTION, queueManager, preferenceManager, networkErrorHandler) {
            @Override
            protected void successExtension(@NonNull BaseResponse response) {
                preferenceManager.appInstallInteractionSent();
            }
        }, Constants.RequestTypes.SEND_ONE_APP_INSTALL_TYPE);
    }

    @Override
    public void sendInteractionRequest(String interactionPath, HashMap<String, String> properties) {
        // The lookup uses the exact path string. A registered path gets the triggered callback
        // that wraps the app's InteractionCallback; any other path gets SendInteractionCallback.
        // Both receive this controller as their optimizations handler, along with the touchpoint
        // URI.
        InteractionCallback triggeredCallback = triggeredInteractionCallbacks.get(interactionPath);
        NetworkOperationCallback callback;
        if (triggeredCallback != null) {
            callback = new SendTriggeredInteractionCallback(interactionPath, queueManager, preferenceManager,
                    networkErrorHandler, this, activityInteractions, getTouchpointUri(), triggeredCallback);
        } else {
            callback = new SendInteractionCallback(interactionPath, queueManager, preferenceManager,
                    networkErrorHandler, this, activityInteractions, getTouchpointUri());
        }
        addToQueue(buildInteractionRequest(interactionPath, properties), callback, Constants.RequestTypes.SEND_INTERACTION_TYPE);
    }

    public void sendInteraction(String interactionPath, GetCallback<BaseResponse> callback) {
        sendInteraction(interactionPath, null, callback);
    }

    /**
     * The response goes only to the app's GetCallback. The app may hand it back through
     * handleUserProcessedResponse to cache it and show its optimizations.
     */
    public void sendInteraction(String interactionPath, HashMap<String, String> properties, GetCallback<BaseResponse> callback) {
        addToQueue(buildInteractionRequest(interactionPath, properties),
                new SendInteractionUserCallback(callback, interactionPath, queueManager, preferenceManager, networkErrorHandler),
                Constants.RequestTypes.SEND_INTERACTION_TYPE);
    }

    /**
     * A response the app got through a GetCallback and passes back for processing.
     */
    public void handleUserProcessedResponse(String interactionPath, BaseResponse response) {
        // Only paths that InteractionPathUtils accepts for the current touchpoint URI are cached
        // and processed. Any other path is ignored without a log.
        if (InteractionPathUtils.isPathAnInteractionPath(interactionPath, getTouchpointUri())) {
            queueManager.saveToCache(response, Constants.RequestTypes.SEND_INTERACTION_TYPE);
            // Passes true as dependenceOnScreen, which processOptimizations copies onto every
            // notification it builds.
            processOptimizations(interactionPath, response, true);
            if (activityInteractions != null) {
                activityInteractions.cacheTrackInteractionResponse(interactionPath, response);
            }
        }
    }

    public void registerTriggeredInteractionCallback(String interactionPath, InteractionCallback callback) {
        // A second registration for the same path replaces the first. The callback is consulted
        // only when sendInteractionRequest runs for that path.
        triggeredInteractionCallbacks.put(interactionPath, callback);
    }

    public void unregisterTriggeredInteractionCallback(String interactionPath) {
        triggeredInteractionCallbacks.remove(interactionPath);
    }

    /**
     * @param saveOnly true (offline or before init): keep them in a file that is sent when the
     *                 network returns
     */
    public void setBaseTouchpointProperties(HashMap<String, String> properties, boolean saveOnly) {
        // Null or empty maps are logged and dropped, so nothing is saved or queued.
        if (properties == null || properties.isEmpty()) {
            QuatatoLogger.errorLog("Base touchpoint properties are empty");
            return;
        }
        // Unlike setInteractionProperties, no interaction id is set here. The saved file uses one
        // fixed name.
        PropertiesManager propertiesManager = new PropertiesManager(getUri(Constants.BASE_TOUCHPOINT_URI), properties);
        if (saveOnly) {
            localStorage.saveObject(LocalStorageUtils.TOUCHPOINT_PROPERTIES_FILE_NAME, propertiesManager);
        } else {
            sendProperties(propertiesManager, false);
        }
    }

    public void setInteractionProperties(String interactionPath, HashMap<String, String> properties, boolean saveOnly) {
        if (properties == null || properties.isEmpty()) {
            QuatatoLogger.errorLog("Interaction properties are empty");
            return;
        }
        PropertiesManager propertiesManager = new PropertiesManager(getUri(interactionPath), properties);
        // Setting the id sends sendProperties down the interaction branch. For the saved file
        // name, slashes are stripped and colons become underscores, e.g. /shop/cart:2 gives
        // PROPERTIES_FILE_NAME + shopcart_2.
        propertiesManager.setInteractionId(interactionPath);
        if (saveOnly) {
            // the file name SendInteractionPropertiesCallback removes once they are sent
            localStorage.saveObject(LocalStorageUtils.PROPERTIES_FILE_NAME
                    + interactionPath.replace("/", "").replace(":", "_"), propertiesManager);
        } else {
            sendProperties(propertiesManager, false);
        }
    }

    /**
     * An empty interaction id means base touchpoint properties.
     *
     * @param needToRemoveFile true when the properties come from their file, which is then removed
     */
    public void sendProperties(PropertiesManager propertiesManager, boolean needToRemoveFile) {
        String interactionPath = propertiesManager.getInteractionId();
        boolean baseTouchpoint = TextUtil.isEmpty(interactionPath);
        // The request URI is rebuilt here from the id rather than taken from the manager. For base
        // touchpoint properties it is touchpointUri + BASE_TOUCHPOINT_URI.
        PropertiesRequest request = new PropertiesRequest(getUri(baseTouchpoint ? Constants.BASE_TOUCHPOINT_URI : interactionPath));
        request.setProperties(propertiesManager.addCustomProperties(null));
        // Each branch has its own callback and request type. needToRemoveFile is passed to the
        // callback, not acted on here.
        if (baseTouchpoint) {
            addToQueue(request, new BaseTouchpointPropertiesCallback(Constants.BASE_TOUCHPOINT_URI, queueManager,
                    preferenceManager, networkErrorHandler, localStorage, needToRemoveFile),
                    Constants.RequestTypes.SEND_BASE_TOUCHPOINT_PROPERTIES_TYPE);
        } else {
            addToQueue(request, new SendInteractionPropertiesCallback(interactionPath, queueManager,
                    preferenceManager, networkErrorHandler, localStorage, needToRemoveFile),
                    Constants.RequestTypes.SEND_INTERACTION_PROPERTIES_TYPE);
        }
    }

    public void sendCapturePoint(String interactionPath, String elementPath, Object value) {
        BaseRequest request = new BaseRequest(getUri(interactionPath));
        request.setElementPath(elementPath);
        // A null value is sent as an empty string. Any other value uses toString, e.g. Integer 5
        // is sent as "5".
        request.setValue(value != null ? value.toString() : "");
        addToQueue(request, newBaseCallback(interactionPath), Constants.RequestTypes.SEND_CAPTURE_POINT_TYPE);
    }

    public void sendTrackingPoint(String interactionPath, String elementPath) {
        BaseRequest request = new BaseRequest(getUri(interactionPath));
        // Carries only the element path, with no value, unlike sendCapturePoint.
        request.setElementPath(elementPath);
        addToQueue(request, newBaseCallback(interactionPath), Constants.RequestTypes.SEND_TRACKING_POINT_TYPE);
    }

    /**
     * A capture that is sent as a tracking point: its id goes in trackingPoints.
     */
    @Override
    public void sendTrackingPointFromCaptureId(String interactionPath, String captureId) {
        BaseRequest request = new BaseRequest(getUri(interactionPath));
        List<String> trackingPoints = new ArrayList<>();
        trackingPoints.add(captureId);
        request.setTrackingPoints(trackingPoints);
        addToQueue(request, newBaseCallback(interactionPath), Constants.RequestTypes.SEND_TRACKING_POINT_TYPE);
    }

    public void sendTrackingPoints(String interactionPath, List<String> trackerIds) {
        BaseRequest request = new BaseRequest(getUri(interactionPath));
        // Copies the ids so later changes to the caller's list do not reach the queued request.
        // trackerIds must not be null. Uses the RAW request type, unlike the other tracking-point
        // sends.
        request.setTrackingPoints(new ArrayList<>(trackerIds));
        addToQueue(request, newBaseCallback(interactionPath), Constants.RequestTypes.SEND_TRACKING_POINT_RAW_TYPE);
    }

    @Override
    public void sendCapturePointsBundle(String interactionPath, ArrayMap<String, String> capturePointsBundle) {
        BaseRequest request = new BaseRequest(getUri(interactionPath));
        // Copies the ArrayMap into the HashMap that setCaptures takes.
        request.setCaptures(new HashMap<>(capturePointsBundle));
        addToQueue(request, newBaseCallback(interactionPath), Constants.RequestTypes.SEND_CAPTURES_DATA_BUNDLE_TYPE);
    }

    @Override
    public void sendResponseCodeForOptimizationPoint(String responseCode, String interactionPath) {
        // Notifications call this through the link that processOptimizations sets on them.
        addToQueue(new ResponseForOptimizationPointsRequest(getUri(interactionPath), responseCode),
                newBaseCallback(interactionPath), Constants.RequestTypes.SEND_RESPONSE_OPTIMIZATION_POINTS_TYPE);
    }

    /**
     * Offline, the token is kept and sent when the network returns.
     */
    public void sendPushToken(String pushToken) {
        // If a context is known and there is no connection, the token is saved with the pending
        // flag true and nothing is queued. Without a context the check is skipped and the token is
        // sent.
        if (context != null && !NetworkStateReceiver.checkInternetConnection(context)) {
            localStorage.savePushToken(pushToken, true);
            return;
        }
        localStorage.savePushToken(pushToken, false);
        BaseRequest request = new BaseRequest(getUri(Constants.BASE_TOUCHPOINT_URI));
        // The token reaches the request only through setDeviceInfo. Without oneBase the request is
        // queued without it.
        if (oneBase != null) {
            oneBase.setDeviceInfo(request, pushToken);
        }
        addToQueue(request, newBaseCallback(Constants.BASE_TOUCHPOINT_URI), Constants.RequestTypes.SEND_PUSH_TOKEN_TYPE);
    }

    @Nullable
    public String getPushToken() {
        return localStorage.getPushToken();
    }

    /**
     * Opens the sync URL (the default one when null) with the tid through custom tabs. Without a
     * tid yet, the sync waits for the first response that brings one.
     */
    public void identitySync(@Nullable URL alternativeUrl) {
        // Does nothing until init has supplied preferences, a context and connection parameters.
        if (preferenceManager == null || context == null || connectionParameters == null) {
            return;
        }
        // Without a tid the request is remembered with its URL, where null stands for the default,
        // to run once a tid arrives.
        if (TextUtil.isEmpty(preferenceManager.getTid())) {
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Identity sync waits for the first tid");
            preferenceManager.needIdentitySync(true);
            preferenceManager.setIdentitySyncURL(alternativeUrl);
            return;
        }
        // With host H and no alternative URL, the sync opens H + /one/rt/identity-sync.
        String url = alternativeUrl != null ? alternativeUrl.toString()
                : connectionParameters.getHostName() + DEFAULT_IDENTITY_SYNC_PATH;
        new SafeCustomTabsOneTidTransferHandler().shareTidToCustomTabs(context, url);
    }

    /**
     * Forgets the tid once the requests queued before have been sent with it.
     */
    public void clearUserProfile() {
        // Queued as an item with no request or callback, so it takes its turn behind the items
        // already waiting. Its type tells the queue what to do.
        queueManager.addToQueue(new QueueManager.QueueItem(getSiteKey(), null, null, Constants.RequestTypes.CLEAR_USER_PROFILE));
    }

    /**
     * Runs in this order: the queue first, then properties saved in files, then a pending push
     * token.
     */
    public void onInternetBecomeAvailable() {
        queueManager.onNetworkAvailable();
        localStorage.sendPropertiesFromFiles();
        localStorage.sendPushToken();
    }

    @Override
    public void processOptimizations(String interactionPath, BaseResponse response, boolean dependenceOnScreen) {
        // Returns at once if there is no notification manager, no response, or an empty
        // optimizations string.
        if (notificationManager == null || response == null || TextUtil.isEmpty(response.getOptimizations())) {
            return;
        }
        OptimizationActions optimizationActions;
        // A RuntimeException from decoding is logged with MALFORMED_OPTIMIZATION_JSON and stops
        // the processing, and no notification is shown.
        try {
            optimizationActions = new Base64UtilsImpl().decode(response.getOptimizations());
        } catch (RuntimeException e) {
            QuatatoLogger.errorLog(Constants.MALFORMED_OPTIMIZATION_JSON + " " + e.getMessage());
            return;
        }
        if (optimizationActions == null || optimizationActions.getActions() == null || optimizationActions.getActions().isEmpty()) {
            return;
        }
        // Called once per response, and only after a non-empty action list is decoded, before any
        // new notification is added.
        notificationManager.hideOnNewInteraction(interactionPath);
        for (OptimizationActions.Action action : optimizationActions.getActions()) {
            OptimizationActions.Action.Asset asset = action.getAsset();
            // A missing asset, or a type the factory maps to no notification, gives null. That
            // action is logged and skipped, and the remaining actions are still added.
            Notification notification = asset == null ? null : NotificationFactory.newNotification(asset.getType());
            if (notification == null) {
                QuatatoLogger.errorLog("Unknown optimization type for " + interactionPath);
                continue;
            }
            notification.contextInteraction = interactionPath;
            notification.dependenceOnScreen = dependenceOnScreen;
            notification.message = asset.getMessage();
            notification.textColor = asset.getTextColor();
            notification.backgroundColor = asset.getBackgroundColor();
            notification.textSize = asset.getTextSize();
            notification.presentationTime = asset.getPresentationTime();
            // Always a fresh list, empty when the asset has no responses. Each entry keeps a
            // reference back to its notification.
            notification.responses = new ArrayList<>();
            if (asset.getResponses() != null) {
                for (OptimizationActions.Action.Asset.Response optimizationResponse : asset.getResponses()) {
                    notification.responses.add(new OptimizationResponseImpl(optimizationResponse, notification));
                }
            }
            // Dereferences connectionParameters, so this loop needs init to have received them.
            notification.setHost(connectionParameters.getHostName());
            // The controller is the link each notification uses to send its response codes back
            // through sendResponseCodeForOptimizationPoint.
            notification.setNetworkAdapterLink(this);
            notificationManager.addNotification(notification);
        }
    }

    /**
     * Only the custom properties of the PropertiesManager are used, so it gets an empty URI.
     * Device info is added with a null token.
     */
    private BaseRequest buildInteractionRequest(String interactionPath, @Nullable HashMap<String, String> properties) {
        BaseRequest request = new BaseRequest(getUri(interactionPath));
        if (properties != null) {
            request.setProperties(new PropertiesManager("", properties).addCustomProperties(null));
        }
        if (oneBase != null) {
            oneBase.setDeviceInfo(request, null);
        }
        return request;
    }

    private BaseCallback newBaseCallback(String interactionPath) {
        return new BaseCallback(interactionPath, queueManager, preferenceManager, networkErrorHandler);
    }

    private void addToQueue(BaseRequest request, NetworkOperationCallback callback, int type) {
        // Each item carries the site key current when it is enqueued, not when it is sent.
        queueManager.addToQueue(new QueueManager.QueueItem(getSiteKey(), request, callback, type));
    }

    private String getSiteKey() {
        return connectionParameters != null ? connectionParameters.getSiteKey() : null;
    }

    /**
     * Empty rather than null, so getUri returns the bare path before parameters exist.
     */
    private String getTouchpointUri() {
        return connectionParameters != null ? connectionParameters.getTouchpointUri() : "";
    }

    /**
     * touchpointUri + path, unless the path is already a full interaction URI.
     */
    private String getUri(String interactionPath) {
        // A path that matches OTHER_TOUCHPOINT_INTERACTION_PATH_PATTERN is used as is. Any other
        // path is appended, e.g. touchpoint T and /login give T/login. A null path throws
        // NullPointerException.
        if (interactionPath.matches(Validator.OTHER_TOUCHPOINT_INTERACTION_PATH_PATTERN)) {
            return interactionPath;
        }
        return getTouchpointUri() + interactionPath;
    }
}
