/*
 * Abstract base for the SDK entry point: init checks the configuration and hands it to the shared
 * network controller, and the public send methods check initialization, and mostly network
 * availability, before passing work to the runtime network controller. Subclasses supply the
 * context, connectivity checks, activity interactions and device info. The constructor sets
 * neither preferenceManager nor notificationManager, so a subclass must assign them before init,
 * which uses both.
 */
package com.quatato;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.utils.ObservableCacheBackedPreferenceManager;
import com.quatato.utils.TextUtil;
import com.quatato.utils.QuatatoLogger;
import com.quatato.utils.Validator;

import java.util.HashMap;

/**
 * Common base for configuring the networkController and checking states of
 * the One instance.
 */
abstract class OneBase {

    /**
     * The placeholders are filled in order: site key, touchpoint URI, API key, secret, user ID and
     * base URL.
     */
    private static final String INIT_LOG_MESSAGE_FORMAT = "\n" +
            " The SDK is being configured with the following parameters: " +
            "siteKey:%s,\n touchPointUri:%s,\n apiKey:%s,\n sharedSecret:%s,\n userID:%s\n and baseURL:%s";

    protected NetworkController networkController;
    protected ObservableCacheBackedPreferenceManager preferenceManager;

    /**
     * init casts this to NotificationManager, so it must be that class or null.
     */
    protected NotificationManagerBase notificationManager;
    private boolean isInitialized;
    /**
     * Stays USER_MODE until init sets it.
     */
    protected OneModes mode = OneModes.USER_MODE;

    protected OneBase() {

        this.networkController = NetworkController.getInstance();
        this.isInitialized = false;
    }

    protected abstract boolean isInternetConnectionAvailable();

    protected abstract boolean isInternetConnectionWiFi();

    @NonNull
    protected abstract Context getContext();

    protected abstract OneActivityInteractions getActivityInteractions();

    abstract boolean isAndroid();

    /**
     * A null mode falls back to USER_MODE. The mode is stored even when a later check fails, and a
     * failed check leaves isInitialized as it was.
     */
    public synchronized void init(String siteKey, String touchpointUri, String apiKey, String sharedSecret, String userID, OneModes mode, String hostName) {

        if (mode == null) {
            QuatatoLogger.errorLog("ONE SDK can't be initialized without OneMode specified. Using USER_MODE.");
            mode = OneModes.USER_MODE;
        }

        this.mode = mode;
        String touchpointUriValidated = Validator.getValidTouchpointUri(touchpointUri);
        String hostnameValidated = Validator.getValidHostname(hostName);

        // Any invalid value ends init here without connecting.
        if (touchpointUriValidated == null
                || hostnameValidated == null
                || !Validator.validateSiteKey(siteKey)
                || !Validator.validateApiKey(apiKey)
                || !Validator.validateSharedSecret(sharedSecret)
                || !Validator.validateUserID(userID)) {
            return;
        }
        // the shared secret is masked so it never reaches the logs
        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, String.format(INIT_LOG_MESSAGE_FORMAT, siteKey, touchpointUriValidated, apiKey, "****", userID, hostnameValidated));

        preferenceManager.setSiteKey(siteKey);

        // The key and user are joined with "!"; for example "k1" and "u7" become "k1!u7".
        networkController.init(siteKey, apiKey + "!" + userID, sharedSecret, touchpointUriValidated, hostnameValidated, this, getActivityInteractions(), mode, getContext(), (NotificationManager) this.notificationManager, preferenceManager);
        isInitialized = true;
    }

    boolean checkInitialized(String processName) {
        if (!isInitialized) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Failed to process ").append(processName).append(". Quatato SDK has not been initialized yet.");
            QuatatoLogger.errorLog(stringBuilder.toString());
        }

        return isInitialized;
    }

    /**
     * The connectivity check runs only when isAndroid() is true.
     */
    boolean validateInitializationAndNetworkAvailability(String processName) {
        if (!checkInitialized(processName)) {
            return false;
        }

        if (isAndroid() && !isInternetConnectionAvailable()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Failed to process ").append(processName).append(". No internet connection.");
            QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, stringBuilder.toString());
            return false;
        }
        return true;
    }

    public void sendInteraction(String interactionName) {
        if (validateInitializationAndNetworkAvailability("sendInteraction")) {
            // The name is replaced by its validated path; null means invalid, and nothing is sent.
            if ((interactionName = Validator.getValidInteractionPath(interactionName)) != null) {
                networkController.getRuntimeNetworkController().sendInteractionRequest(interactionName, null);
            }
        }
    }

    public void sendInteraction(String interactionName, HashMap<String, String> properties) {
        if (validateInitializationAndNetworkAvailability("sendInteraction")) {
            if ((interactionName = Validator.getValidInteractionPath(interactionName)) != null && Validator.validatePropertiesMap(properties)) {
                networkController.getRuntimeNetworkController().sendInteractionRequest(interactionName, properties);
            }
        }
    }

    /**
     * Stops only when the checks fail while a connection is available. If uninitialized and
     * offline, or initialized but offline on Android, the properties are passed on with the flag
     * set to true; if initialized and online, the flag is false.
     */
    public void sendBaseTouchpointProperties(HashMap<String, String> properties) {
        boolean sdkInitialized = validateInitializationAndNetworkAvailability("sendBaseTouchpointProperties");

        if (!sdkInitialized && isInternetConnectionAvailable()) {
            return;
        }

        networkController.getRuntimeNetworkController().setBaseTouchpointProperties(properties, !sdkInitialized);
    }

    public void sendCapturePoint(String interactionName, String elementPath, Object value) {
        // Unlike sendInteraction, the interaction name and element path are not validated here.
        if (validateInitializationAndNetworkAvailability("sendCapturePoint")) {
            networkController.getRuntimeNetworkController().sendCapturePoint(interactionName, elementPath, value);
        }
    }

    public void sendTrackingPoint(String interactionName, String elementPath) {
        if (validateInitializationAndNetworkAvailability("sendTrackingPoint")) {
            networkController.getRuntimeNetworkController().sendTrackingPoint(interactionName, elementPath);
        }
    }

    /**
     * Follows the same gating as sendBaseTouchpointProperties, and then also requires a valid
     * interaction path.
     */
    public void sendProperties(String interactionName, HashMap<String, String> properties) {
        boolean sdkInitialized = validateInitializationAndNetworkAvailability("sendProperties");

        if (!sdkInitialized && isInternetConnectionAvailable()) {
            return;
        }

        if ((interactionName = Validator.getValidInteractionPath(interactionName)) != null) {
            networkController.getRuntimeNetworkController().setInteractionProperties(interactionName, properties, !sdkInitialized);
        }
    }


    /**
     * An empty code is rejected first; after that, only initialization is required, with no
     * network check.
     */
    public void sendResponseCode(String responseCode, String interactionName) {
        if (Validator.isStringEmpty(responseCode)) {
            QuatatoLogger.errorLog("Response code value should not be empty");
            return;
        }

        if ((interactionName = Validator.getValidInteractionPath(interactionName)) != null && checkInitialized("Send Response Code")) {
            networkController.getRuntimeNetworkController().sendResponseCodeForOptimizationPoint(responseCode, interactionName);
        }
    }

    public String frameworkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public boolean isInitialized() {
        return isInitialized;
    }


    /**
     * Clears the user profile through the runtime network controller.
     */
    public void clearUserProfile() {
        // Does nothing, and logs nothing, before init.
        if (isInitialized) {
            networkController.getRuntimeNetworkController().clearUserProfile();
        }
    }

    /**
     * Method for setting desired log level for the framework logs.
     */
    public void setLogLevel(OneLogLevel logLevel) {
        // A null level throws NullPointerException from the enum switch.
        switch (logLevel) {
            case NONE:
                QuatatoLogger.setLogLevel(QuatatoLogger.NONE_LEVEL);
                break;
            case WEB_SERVICE:
                QuatatoLogger.setLogLevel(QuatatoLogger.WEB_SERVICE_LEVEL);
                break;
            case FRAMEWORK:
                QuatatoLogger.setLogLevel(QuatatoLogger.FRAMEWORK_LEVEL);
                break;
            case ALL:
                QuatatoLogger.setLogLevel(QuatatoLogger.ALL_LEVEL);
                break;
            default:
                break;
        }
    }

    protected abstract void setDeviceInfo(BaseRequest request, String pushToken);

    public String getTid() {
        // A stored value that TextUtil.isEmpty treats as empty is returned as an empty string.
        String result = preferenceManager.getTid();

        if (TextUtil.isEmpty(result)) {
            result = "";
        }
        return result;
    }
}
