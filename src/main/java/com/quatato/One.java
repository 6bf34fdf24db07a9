/*
 * Provides the Android entry point of the Quatato SDK as a process-wide singleton that wraps the
 * shared OneBase behaviour with platform specifics such as connectivity checks, device info,
 * activity tracking and push setup. Public calls are validated, dropped in admin design time, and
 * then forwarded to the runtime network controller. After init, the inner QuatatoContext receives
 * activity lifecycle callbacks and keeps per-activity interaction state and trackers, exposing the
 * resumed activity's state as the "on screen" one. Identity transfer rewrites URIs with a one-tid
 * query parameter, filtered by the whitelist and blacklist sets. Push setup requested before init
 * is remembered and replayed once init succeeds.
 */
package com.quatato;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.quatato.adminscreens.ProgressAlertManager;
import com.quatato.captures.ViewMetaInformationHelper;
import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.interfaces.GetCallback;
import com.quatato.interfaces.InteractionCallback;
import com.quatato.messaging.CloudMessagingManager;
import com.quatato.model.PreviewModeModel;
import com.quatato.model.PreviewUIStateConsumer;
import com.quatato.pokerchip.OnePokerChip;
import com.quatato.utils.ObservableCacheBackedPreferenceManager;
import com.quatato.utils.TextUtil;
import com.quatato.utils.QuatatoDeviceInfo;
import com.quatato.utils.QuatatoException;
import com.quatato.utils.QuatatoLogger;
import com.quatato.utils.Validator;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Construction is private; callers obtain the single instance through getInstance(Context), and
 * package code may read it with getInstance(), which returns null until then.
 */
public final class One extends OneBase {

    /**
     * Created lazily by enablePushNotifications once the SDK is initialized, then reused for later
     * enable or disable calls.
     */
    @Nullable
    CloudMessagingManager cloudMessagingManager;
    PreviewModeModel previewModeModel;
    DeepLinkCallHandler deepLinkCallHandler;
    QuatatoContext quatatoContext;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private volatile static One instance;
    /**
     * Always the application context, because getInstance passes context.getApplicationContext();
     * init casts it to Application.
     */
    private Context context;
    private QuatatoDeviceInfo quatatoDeviceInfo;
    /**
     * Key of the most recently resumed activity, built as local class name plus "_" plus hashCode;
     * empty once that activity stops.
     */
    private String lastOpenedActivity = "";
    private String touchpointUri;
    /**
     * Holds a push request made before init, so init can replay it with senderId.
     */
    private boolean enablePushNotificationsRequested = false;
    private String[] senderId;
    /**
     * Identity transfer filters; entries are plain substrings, or patterns where each '*' becomes
     * ".*". Both sets are emptied by every successful init.
     */
    private HashSet<String> whitelistLinks = new HashSet<>();
    private HashSet<String> blacklistLinks = new HashSet<>();
    /**
     * Delay in milliseconds between an activity resuming and its interaction tracking, passed to
     * Handler.postDelayed.
     */
    private int RENDER_DELAY = 300;

    /**
     * Order matters: notificationManager must exist before it is registered as a preview listener
     * and given the preview UI state provider, and deepLinkCallHandler receives this last, once
     * the other fields are set.
     */
    private One(Context context) {
        this.context = context;
        this.quatatoContext = new QuatatoContext();
        previewModeModel = new PreviewModeModel();
        notificationManager = new NotificationManager(this);
        previewModeModel.addOnModeChangeListener((NotificationManager)notificationManager);
        previewModeModel.addOnActiveReleaseChangeListener((NotificationManager)notificationManager);
        ((PreviewUIStateConsumer)notificationManager).setPreviewUIStateProvider(previewModeModel.getPreviewUIStateProvider());
        quatatoDeviceInfo = new QuatatoDeviceInfo(context);
        preferenceManager = new ObservableCacheBackedPreferenceManager(context);
        ViewMetaInformationHelper.setMetaTagKey(R.id.one_view_tag_key);
		deepLinkCallHandler = new DeepLinkCallHandler(this);
    }

    /**
     * Returns null and logs when context is null. The first non-null call creates the instance;
     * later calls ignore their context argument and return the existing one.
     */
    public static One getInstance(Context context) {
        if(context == null){
            QuatatoLogger.errorLog("Context should not be null");
            return null;
        }
        if (instance == null) {
            synchronized (One.class) {
                if (instance == null) {
                    instance = new One(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Nullable
    static One getInstance(){
        return instance;
    }

    @Override
    protected Context getContext(){
        return context;
    }

    public OneModes getOneMode(){
        return mode;
    }
    @Override
    boolean isAndroid(){
        return true;
    }

    /**
     * The base class runs first, and the Android setup only continues when checkInitialized passes
     * and the touchpoint URI validates; otherwise lifecycle callbacks are never registered.
     */
    @Override
    public synchronized void init(@NonNull String siteKey, @NonNull String touchpointUri, @NonNull String apiKey, @NonNull String sharedSecret, @NonNull String userId, @NonNull OneModes mode, @NonNull String hostName) {
        super.init(siteKey,touchpointUri,apiKey,sharedSecret,userId,mode,hostName);

        if(this.checkInitialized("Quatato Android SDK initialization")){
            this.touchpointUri = Validator.getValidTouchpointUri(touchpointUri);
            if(this.touchpointUri == null)
                return;

            // Lifecycle callbacks are registered on each successful init call, so repeated init
            // registers QuatatoContext again.
            Application app = ((Application) context);
            app.registerActivityLifecycleCallbacks(this.quatatoContext);
            // A request stored before init wins; otherwise a flag persisted in preferences turns
            // messaging back on with the persisted sender id.
            if (enablePushNotificationsRequested) {
                enablePushNotifications(true, senderId);
            } else if(CloudMessagingManager.isMessagingEnabledPersistedFlag(preferenceManager)){
                enablePushNotifications(true, CloudMessagingManager.senderIdPersisted(preferenceManager));
            }
            // Clearing here means identity transfer links added before init are discarded, so they
            // must be added after init.
            whitelistLinks.clear();
            blacklistLinks.clear();
        }
    }

    /**
     * Adds links that may receive the one-tid parameter for Identity Transfer.
     * Entries may contain '*' wildcards.
     * @param url Identity Transfer links
     */
    public void whitelistIdentityTransferLinks(@NonNull ArrayList<String> url){
        // Null lists are ignored; duplicate entries collapse because the target is a HashSet.
        if(url != null) {
            whitelistLinks.addAll(url);
        }
    }
    public void blacklistIdentityTransferLinks(@NonNull ArrayList<String> url){
        if(url != null) {
            blacklistLinks.addAll(url);
        }
    }

    /**
     * True only in admin mode while the preview model is outside PREVIEW; the send methods below
     * drop their calls in that state.
     */
    private boolean isDesignTime(){
        return mode == OneModes.ADMIN_MODE && previewModeModel.getMode() != PreviewModeModel.Mode.PREVIEW;
    }
    @Override
    public void sendInteraction(String interactionPath){
        if (!isDesignTime()) {
            super.sendInteraction(interactionPath);
            quatatoContext.userInteractionIsOnScreen(interactionPath);
        }
    }

    @Override
    public void sendInteraction(String interactionPath, HashMap<String,String> propertiesMap){
        if (!isDesignTime()) {
            super.sendInteraction(interactionPath,propertiesMap);
            quatatoContext.userInteractionIsOnScreen(interactionPath);
        }
    }
    /**
     * Routes by the interaction path carried in the response itself; a response whose path fails
     * validation is silently ignored.
     */
    public void processResponse(BaseResponse response) {
        if (response == null) {
            QuatatoLogger.errorLog("processResponse method: Response can't be null");
            return;
        }
        String interactionPath = response.getInteractionPath();
        if(Validator.getValidInteractionPath(interactionPath)!=null){
            networkController.getRuntimeNetworkController().handleUserProcessedResponse(interactionPath, response);
        }
    }

    /**
     * The method which enable Identity Synchronization
     */
    public void identitySync() {
        identitySync(null);
    }

    /**
     * The method which enable Identity Synchronization
     * @param alternativeUrl alternative URL to check for Identity Synchronization
     */
    public void identitySync(URL alternativeUrl) {
        // Does nothing unless initialized and a network is connected or connecting; a null
        // alternativeUrl is passed through unchanged.
        if(this.checkInitialized("Identity synchronization") && isInternetConnectionAvailable()) {

            networkController.getRuntimeNetworkController().identitySync(alternativeUrl);
        }
    }

    /**
     * The callback is stored under the validated path, so unregisterInteractionCallback must be
     * given a path that validates to the same value.
     */
    public void registerInteractionCallback(@NonNull String interactionPath, @NonNull InteractionCallback callback) {
        String validInteractionPath = Validator.getValidInteractionPath(interactionPath);
        if(validInteractionPath == null)
            return;
        if (callback == null) {
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "registerTriggeredInteractionCallback method: interaction callback is null or empty");
            return;
        }

        networkController.getRuntimeNetworkController().registerTriggeredInteractionCallback(validInteractionPath, callback);
    }

    public void unregisterInteractionCallback(@NonNull String interactionPath){
        String validInteractionPath = Validator.getValidInteractionPath(interactionPath);
        if(validInteractionPath == null)
            return;
        networkController.getRuntimeNetworkController().unregisterTriggeredInteractionCallback(validInteractionPath);
    }

    /**
     * Notify Quatato that a particular Interaction has occurred.
     * The response is delivered to the callback when it is received from the server.
     *
     * @param interactionPath Interaction.
     * @param callback Callback object that will be return when the server returns response.
     */
    public void sendInteraction(String interactionPath, GetCallback<BaseResponse> callback) {
        // Order of checks: design time and invalid paths return without calling the callback, a
        // null callback only logs, and an uninitialized SDK or missing network reports
        // QuatatoException code 1 through the callback.
        if(isDesignTime())
            return ;
        if((interactionPath = Validator.getValidInteractionPath(interactionPath)) == null)
            return;
        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Set interaction: " + interactionPath);
        if (callback == null) {
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Callback object is null");
            return;
        }
        if(!validateInitializationAndNetworkAvailability("sendInteraction")) {
            callback.done(null,new QuatatoException(1, "No internet connection."));
            return;
        }

        networkController.getRuntimeNetworkController().sendInteraction(interactionPath, callback);
    }


    public void sendInteraction(String interactionPath, HashMap<String, String> propertiesMap, GetCallback<BaseResponse> callback) {
        if(isDesignTime())
            return ;
        if((interactionPath = Validator.getValidInteractionPath(interactionPath)) == null)
            return;
        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Set interaction: " + interactionPath);
        if (callback == null) {
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Callback object is null");
            return;
        }

        if(!validateInitializationAndNetworkAvailability("sendInteraction")) {
            callback.done(null, new QuatatoException(1, "No internet connection."));
            return;
        }
        // A properties map that fails validation does not fail the call; the interaction is sent
        // without properties instead.
        if(Validator.validatePropertiesMap(propertiesMap)) {
            networkController.getRuntimeNetworkController().sendInteraction(interactionPath, propertiesMap, callback);
        }else{
            networkController.getRuntimeNetworkController().sendInteraction(interactionPath, callback);
        }
    }

    /**
     * Skips values that TextUtil.isEmptyWithTrim reports as empty, so blank query values never
     * reach the properties map.
     */
    private void addNonEmptyParameter(@NonNull Map<String, String> properties, @NonNull String propertyName, @Nullable String propertyValue) {
        if (!TextUtil.isEmptyWithTrim(propertyValue)) {
            properties.put(propertyName, propertyValue);
        }
    }

    public void sendInteractionForOutboundLink(@NonNull Uri uri){
        if(isDesignTime())
            return ;
        if(uri == null){
            QuatatoLogger.errorLog("SendInteractionForOutboundLink method: uri parameter can't be null");
            return;
        }
        String scheme = uri.getScheme();
        HashMap<String, String> propertiesMap = new HashMap<>();
        // Schemes are compared case-insensitively; any other scheme, such as mailto, is only
        // logged and nothing is sent.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            QuatatoLogger.errorLog("Only http and https schemes are supported at the moment");
        }else{
            // For a URI with host h, path /p and query id=5, the map becomes one-url (the full
            // string), one-path=/p, one-host=h and id=5. Query names are written after the one-
            // keys, so a query parameter named one-url would replace the value set here.
            addNonEmptyParameter(propertiesMap, "one-url", uri.toString());
            addNonEmptyParameter(propertiesMap, "one-path", uri.getPath());
            addNonEmptyParameter(propertiesMap, "one-host", uri.getHost());
            Set<String> params = uri.getQueryParameterNames();
            for (String param : params) {
                // Uri.getQueryParameter returns only the first value of a repeated name.
                String value = uri.getQueryParameter(param);
                addNonEmptyParameter(propertiesMap, param, value);
            }
            // Goes through the two-argument override, which checks design time again and notifies
            // quatatoContext.
            sendInteraction("/one-click", propertiesMap);
        }
    }

    public void sendInteractionForOutboundLink(URL url){
        if(isDesignTime())
            return ;
        if(url == null){
            QuatatoLogger.errorLog("SendInteractionForOutboundLink method: url parameter can't be null");
            return;
        }
        // Converts through the string form so the Uri overload applies the same scheme checks.
        Uri uri = Uri.parse(url.toString());
        sendInteractionForOutboundLink(uri);
    }

    @Override
    public void sendCapturePoint(String interactionPath, String elementPath, Object elementValue){
        if(!isDesignTime())
            super.sendCapturePoint(interactionPath,elementPath,elementValue);
    }
    @Override
    public void sendBaseTouchpointProperties(HashMap<String,String> properties){
        if(!isDesignTime())
            super.sendBaseTouchpointProperties(properties);
    }
    @Override
    public void sendTrackingPoint(String interactionPath, String elementPath) {
        if(!isDesignTime())
            super.sendTrackingPoint(interactionPath, elementPath);
    }
    @Override
    public void sendProperties(String interactionPath,HashMap<String, String> propertiesMap){
        if(!isDesignTime())
            super.sendProperties(interactionPath, propertiesMap);
    }
	
	 /**
     *  Passes the URL to Quatato's deep link handler.
     */
    public void handleURL(@NonNull String url){

        if(url == null){
            QuatatoLogger.errorLog("Input url is null");
            return;
        }
        deepLinkCallHandler.handleUriDeepLink(url);
    }
    
    /**
     * The flag is kept in two places, quatatoContext and the deep link handler, and this method
     * updates both together.
     */
    public void disableIdentityTransfer(boolean disableIdentityTransfer){
        quatatoContext.disableIdentityTransfer = disableIdentityTransfer;
		if(deepLinkCallHandler!=null){
			deepLinkCallHandler.disableIdentityTransfer(disableIdentityTransfer);
		}
    }

    public void disableAutomaticOutboundLinkTracking(boolean state){
        quatatoContext.disableAutomaticOutboundLinkTracking = state;
    }
    @Override
    protected boolean isInternetConnectionAvailable() {
        // A network that is still connecting counts as available here, unlike
        // isInternetConnectionWiFi, which requires a completed connection.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected boolean isInternetConnectionWiFi(){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        return isConnected && activeNetworkInfo.getType()== ConnectivityManager.TYPE_WIFI;
    }

    //Update Device Info on each request
    @Override
    protected void setDeviceInfo(BaseRequest baseRequest,String pushToken) {
        // Device information is reloaded before each request. A null pushToken keeps whatever
        // token was set earlier rather than clearing it.
        quatatoDeviceInfo.loadDeviceInformation();
        if(pushToken !=null){
            quatatoDeviceInfo.setPushToken(pushToken);
        }
        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Device info: " + quatatoDeviceInfo.toString());
        quatatoDeviceInfo.wrapRequest(baseRequest);
    }


    /**
     * Adds the one-tid parameter to the uri when the whitelist and blacklist rules allow it.
     * @param uri uri to modify
     * @return the modified uri, or the given uri unchanged
     */
    public Uri getUriForIdentityTransfer(@NonNull Uri uri){
        if(canAddTidToUri(uri)) {
            uri = getUriWithOneTid(uri);
        }
        return uri;
    }
    /**
     * With both sets empty every URI qualifies. If the blacklist has any entry, only the blacklist
     * is consulted and the URI qualifies unless an entry matches. Otherwise the URI qualifies only
     * when a whitelist entry matches.
     */
    private boolean canAddTidToUri(Uri uri){
        if((whitelistLinks == null || whitelistLinks.size() == 0 ) && (blacklistLinks ==null || blacklistLinks.size() == 0)){
            return true;
        }else if(blacklistLinks !=null && blacklistLinks.size() >0 ) {
            for (String link : blacklistLinks) {
                if (link.contains("*")) {
                    link = link.replace("*", ".*");
                    if (uri.toString().matches(link))
                        return false;
                } else if (uri.toString().contains(link)) {
                    return false;
                }
            }
            return true;
        }else{
            for (String link : whitelistLinks) {
                if (link.contains("*")) {
                    link = link.replace("*", ".*");
                    if (uri.toString().matches(link))
                        return true;
                } else if (uri.toString().contains(link)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Leaves the URI unchanged in design time, before init, when it is null or empty, or when no
     * tid is stored. With tid T, "?a=1" becomes "?a=1&one-tid=T" and "?one-tid=old&a=1" becomes
     * "?one-tid=T&a=1".
     */
    public Uri getUriWithOneTid(Uri uri){
        if(isDesignTime())
            return uri;

        if(isInitialized() && uri!=null && !uri.toString().isEmpty() && !preferenceManager.getTid().isEmpty()) {

            if (uri.getQueryParameter("one-tid") != null) {
                uri = replaceUriParameter(uri, "one-tid", preferenceManager.getTid());
                return uri;
            }
            Uri.Builder newUri = uri.buildUpon();
            newUri.appendQueryParameter("one-tid", preferenceManager.getTid());
            uri = newUri.build();
        }
        return uri;
    }
    /**
     * Returns null when the rewritten string cannot be parsed as a URL, so callers must handle a
     * null result.
     */
    public URL getURLWithOneTid(URL url){
        if(isDesignTime())
            return url;
        try {
            url = new URL(getUriWithOneTid(Uri.parse(url.toString())).toString());
        } catch (MalformedURLException e) {
            url = null;
            e.printStackTrace();
        }
        return url;
    }
    /**
     * Rebuilds the whole query in its original name order. Because getQueryParameterNames yields
     * each name once and getQueryParameter reads the first value, a repeated parameter comes back
     * as a single entry.
     */
    private Uri replaceUriParameter(Uri uri, String key, String newValue) {
        final Set<String> params = uri.getQueryParameterNames();
        final Uri.Builder newUri = uri.buildUpon().clearQuery();
        for (final String param : params) {
            final String value = param.equals(key)
                    ? newValue
                    : uri.getQueryParameter(param);
            newUri.appendQueryParameter(param, value);
        }
        return newUri.build();
    }
    /**
     * Empty or null tokens are rejected with a log. In admin mode outside preview the token is not
     * sent; otherwise it goes to the shared NetworkController's runtime controller.
     */
    public void sendPushToken(String pushToken){
        if(pushToken == null || pushToken.isEmpty()){
            QuatatoLogger.errorLog("SendPushToken method: push token can't be null or empty");
        }else{
            if(mode == OneModes.ADMIN_MODE && previewModeModel.getMode() != PreviewModeModel.Mode.PREVIEW){
                QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL,"sendPushToken() can be used in User or Preview modes only");
                return;
            }
            NetworkController.getInstance().getRuntimeNetworkController().sendPushToken(pushToken);
        }
    }

    @Nullable
    public String getPushToken(){
        return NetworkController.getInstance().getRuntimeNetworkController().getPushToken();
    }
    @Override
    protected OneActivityInteractions getActivityInteractions(){
        return quatatoContext;
    }
    public void updateLocation(Location location){
        quatatoDeviceInfo.updateLocation(location);
    }

    /**
     * Casts the base-class field to the Android NotificationManager; null while that field is
     * unset.
     */
    NotificationManager getNotificationManager(){
        return notificationManager != null ? (NotificationManager)notificationManager : null;
    }

    /**
     * Checks run in order: the UI thread, then the path, then the view, so a call off the main
     * thread is rejected before anything is validated.
     */
    public void setInteractionView(@NonNull View view, String interactionPath){
        if(Looper.getMainLooper().getThread() != Thread.currentThread()){
            QuatatoLogger.errorLog("setInteractionView method can only be called from the UI thread.");
            return;
        }

        String validPath = Validator.getValidInteractionPath(interactionPath);
        if(validPath == null)
            return;
        if(view == null){
            QuatatoLogger.errorLog("SetInteractionView: view parameter should not be null");
            return;
        }


        // The path is stored on the view itself, and later tracking picks it up in place of an
        // automatically derived name.
        InteractionIdHelper.setDefinedInteractionPath(view, validPath);

        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Interaction name " + validPath + " has been assigned to a view explicitly");

    }

    public void excludeInteractionView(@NonNull View view){
        if(Looper.getMainLooper().getThread() != Thread.currentThread()){
            QuatatoLogger.errorLog("excludeInteractionView method can only be called from the UI thread.");
            return;
        }
        if(view == null){
            QuatatoLogger.errorLog("IgnoreInteractionView: view parameter should not be null");
            return;
        }


        InteractionIdHelper.setIgnoreInteractionTag(view);
    }

    @Override
    public void sendResponseCode(String code, String interactionPath){
        if(!isDesignTime())
            super.sendResponseCode(code,interactionPath);
    }

    /**
     * The new state reaches the resumed activity at once through quatatoContext; other activities
     * receive it when they next resume.
     */
    public void disableAutomaticInteractionDetection(boolean disable){
        quatatoContext.onTrackingDisableStateChange(disable);
    }

    Activity getOnScreenActivity(){
        return quatatoContext.getOnScreenActivity();
    }

     /**
     * Enable Push Notifications
     * @param senders Google Senders Ids
     */
    public void enablePushNotifications(boolean enable, String... senders) {

        // Before init, both the enable flag and the senders are stored, and init replays them only
        // when the flag is true; after init the request is applied at once.
        if (!this.checkInitialized("Enable Push Notifications")) {
            enablePushNotificationsRequested = enable;
            senderId = senders;
        } else {
            if (cloudMessagingManager == null) {
                cloudMessagingManager = new CloudMessagingManager(context, networkController.getRuntimeNetworkController(), preferenceManager);
            }
            // Only the first sender id is used; with no senders, the previously configured id is
            // kept.
            if (senders != null && senders.length > 0) {
                cloudMessagingManager.setGCMSenderId(senders[0]);
            }
            cloudMessagingManager.enableCloudMessaging(enable);
        }
    }

    /**
     * Receives the application's activity lifecycle callbacks and holds one
     * OneActivityInteractions and one tracker per created activity. Its OneActivityInteractions
     * methods delegate to the state of the most recently resumed activity and act as no-ops when
     * none exists.
     */
    class QuatatoContext implements Application.ActivityLifecycleCallbacks, OneActivityInteractions {
        /**
         * Weak, so the recorded activity can still be collected; getOnScreenActivity may therefore
         * return null even while the reference is set.
         */
        private WeakReference<Activity> onScreenActivity;
        /**
         * Set on each resume and not cleared on pause, so it keeps pointing at the last resumed
         * activity's state until another activity resumes.
         */
        private OneActivityInteractions onScreenInteractions;
        private ProgressAlertManager progressAlertManager = ProgressAlertManager.getInstance();
        private boolean automaticInteractionTrackingDisabled = false;
        boolean disableIdentityTransfer = false;
        boolean disableAutomaticOutboundLinkTracking = false;
        ApplicationForegroundStateTracker applicationForegroundStateTracker = new ApplicationForegroundStateTracker();
        /**
         * Keyed by the activity object and filled in onActivityCreated; entries are removed only
         * in onActivityDestroyed.
         */
        private ArrayMap<Activity, OneActivityInteractions> activityInteractionsMap = new ArrayMap<>();
        private ArrayMap<Activity, BaseInteractionsTracker> activityInteractionsTrackersMap = new ArrayMap<>();

        void setOnScreenActivity(Activity activity) {
            if (activity == null)
                onScreenActivity = null;
            else
                onScreenActivity = new WeakReference<>(activity);
        }

        /**
         * Called whenever an interaction is sent; currently does nothing.
         *
         * @param interaction interaction which initiated this action
         */
        void userInteractionIsOnScreen(String interaction) {

        }

        /**
         * False when no activity state is on screen; otherwise a membership test on that
         * activity's interaction set.
         */
        boolean isInteractionOnScreen(String interaction) {
            boolean retValue = false;
            if (onScreenInteractions != null && onScreenInteractions.getInteractions().contains(interaction))
                retValue = true;
            return retValue;
        }

        Activity getOnScreenActivity() {
            Activity retValue = null;
            if (onScreenActivity != null) {
                retValue = onScreenActivity.get();
            }
            return retValue;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            // The deep link handler sees the creating activity first, before the per-activity
            // interaction state is built.
            deepLinkCallHandler.onActivityCreated(activity,savedInstanceState);

            // Each activity gets its own interaction state bound to the current mode and runtime
            // controller, and registers with the preview model so mode and release changes reach
            // it.
            OneActivityInteractions activityInteractionsContext = new OneActivityInteractionsImpl(One.this.mode,NetworkController.getInstance().getRuntimeNetworkController());
            activityInteractionsMap.put(activity, activityInteractionsContext);
            previewModeModel.addOnActiveReleaseChangeListener((OneActivityInteractionsImpl)activityInteractionsContext);
            previewModeModel.addOnModeChangeListener((OneActivityInteractionsImpl)activityInteractionsContext);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Start and stop are counted by the foreground tracker, which backs isAppInBackground.
            applicationForegroundStateTracker.onActivityStarted();

            ((NotificationManager) notificationManager).onActivityStarted(activity);

        }

        @SuppressLint("infer")
        @Override
        public void onActivityResumed(final Activity activity) {
            // Adding hashCode tells apart two instances of the same activity class, so
            // onActivityStopped only clears the key for the exact instance.
            lastOpenedActivity = activity.getLocalClassName() + "_" + activity.hashCode();
            setOnScreenActivity(activity);
            // Null for an activity resumed without a prior onActivityCreated in this process, such
            // as one created before init registered these callbacks.
            onScreenInteractions = activityInteractionsMap.get(activity);
            if(onScreenInteractions!=null){
                ((OneActivityInteractionsImpl)onScreenInteractions).setTrackingDisabledState(automaticInteractionTrackingDisabled);
            }

            ((NotificationManager) notificationManager).onActivityResumed(activity);
            progressAlertManager.onActivityResumed(activity);
            // Transparent activities, and all activities while tracking is disabled, get no
            // tracker. A tracker is created once per activity and reused on later resumes.
            if(!ActivityTransparencyRules.isTransparent(activity) && !automaticInteractionTrackingDisabled) {

                BaseInteractionsTracker interactionsTracker = activityInteractionsTrackersMap.get(activity);
                if (interactionsTracker == null) {
                    interactionsTracker = new BaseInteractionsTracker(activity, activityInteractionsMap.get(activity));
                    activityInteractionsTrackersMap.put(activity, interactionsTracker);
                }
                final BaseInteractionsTracker finalInteractionsTracker = interactionsTracker;
                // Handler() binds to the calling thread's looper, the main thread for lifecycle
                // callbacks. The delay gives the layout time to render before tracking walks the
                // views; in admin mode the poker chip is then told the interaction context
                // changed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalInteractionsTracker.runTracking();
                        if (One.this.mode == OneModes.ADMIN_MODE) {
                            if(!ActivityTransparencyRules.isTransparent(activity)) {
                                OnePokerChip.interactionContextUpdated();
                            }
                        }
                    }
                }, RENDER_DELAY);
            }
            // In admin mode the poker chip is injected right away on every resume of a
            // non-transparent activity, without waiting for the delay.
            if (One.this.mode == OneModes.ADMIN_MODE) {
                    if(!ActivityTransparencyRules.isTransparent(activity)) {
                        OnePokerChip.inject(activity);
                    }
            }
        }

        /**
         * Repeating the current state does nothing. Only a resumed activity that is not finishing
         * is updated at once; others pick up the flag in onActivityResumed.
         */
        void onTrackingDisableStateChange(boolean newDisableState){
            if(automaticInteractionTrackingDisabled != newDisableState) {
                automaticInteractionTrackingDisabled = newDisableState;

                if(onScreenActivity!=null&& onScreenActivity.get()!=null) {
                    Activity activity = onScreenActivity.get();
                    if (!activity.isFinishing()) {
                        OneActivityInteractions activityInteractions = activityInteractionsMap.get(activity);
                        if (activityInteractions != null) {

                            ((OneActivityInteractionsImpl) activityInteractions).setTrackingDisabledState(newDisableState);
                        }
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ((NotificationManager) notificationManager).onActivityPaused(activity);
            // Only clears the reference when the paused activity is the one recorded, so a
            // different activity's reference is left in place.
            if (getOnScreenActivity() == activity) {
                setOnScreenActivity(null);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            applicationForegroundStateTracker.onActivityStopped();
            if (One.this.mode == OneModes.ADMIN_MODE) {
                    if(!ActivityTransparencyRules.isTransparent(activity)) {
                        OnePokerChip.onActivityStopped(activity);
                    }
            }
            // The chip is hidden only when the stopped activity is the last one resumed, so
            // stopping an older activity leaves it visible.
            if (One.this.lastOpenedActivity.equals(activity.getLocalClassName() + "_" + activity.hashCode())) {
                One.this.lastOpenedActivity = "";
                if (One.this.mode == OneModes.ADMIN_MODE) {
                    OnePokerChip.hide(false);
                }
            }

            // Stopping clears the activity's registered interactions; they are expected to be
            // rebuilt by tracking on the next resume.
            OneActivityInteractions activityInteractions = activityInteractionsMap.get(activity);
            if (activityInteractions != null) {
                activityInteractions.removeAllInteractions();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

            if (One.this.mode == OneModes.ADMIN_MODE) {
                    if(!ActivityTransparencyRules.isTransparent(activity)) {
                        OnePokerChip.onActivityDestroyed(activity);
                    }
            }
            // Drops both map entries so the destroyed activity is no longer strongly held by this
            // context.
            activityInteractionsMap.remove(activity);
            activityInteractionsTrackersMap.remove(activity);
        }

        @Override
        public void addInteractionOnScreen(String interactionName, View interactionView) {

            if (onScreenInteractions != null) {
                onScreenInteractions.addInteractionOnScreen(interactionName, interactionView);
            }

        }

        @Override
        public void removeInteraction(String interactionPath, View interactionView) {
            if (onScreenInteractions != null) {
                onScreenInteractions.removeInteraction(interactionPath, interactionView);
            }
        }

        @Override
        public void removeAllInteractions() {
            if (onScreenInteractions != null) {
                onScreenInteractions.removeAllInteractions();
            }
        }

        @Override
        public Set<String> getInteractions() {
            // Returns an empty immutable set rather than null when no activity state is on screen.
            return onScreenInteractions == null ? Collections.<String>emptySet() : onScreenInteractions.getInteractions();
        }

        @Override
        public List<View> getInteractionViews() {
            return onScreenInteractions == null ? Collections.<View>emptyList() : onScreenInteractions.getInteractionViews();
        }

        @Override
        public void cacheTrackInteractionResponse(String interactionPath, BaseResponse response) {
            if (onScreenInteractions != null) {
                onScreenInteractions.cacheTrackInteractionResponse(interactionPath, response);
            }
        }

        @Override
        public BaseResponse getCachedTrackInteractionResponse(String interactionPath) {
            // Null both when nothing is on screen and when the on-screen activity has no cached
            // response for the path.
            return onScreenInteractions == null ? null : onScreenInteractions.getCachedTrackInteractionResponse(interactionPath);
        }

        OneActivityInteractions getOnScreenInteractions() {
            return onScreenInteractions;
        }

        boolean isAppInBackground(){
            return applicationForegroundStateTracker.isAppInBackground();
        }
    }
}
