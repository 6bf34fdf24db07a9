package com.quatato.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Static checks for SDK input. Failures are logged and reported as false or null, never thrown.
 */
@SuppressWarnings("unused")
class BaseValidator {

    /**
     * Longer interaction paths are truncated to this length, not rejected.
     */
    static final int INTERACTION_PATH_MAX_LENGTH = 2000;

    private final static String HTTPS_PREFIX = "https://";
    private final static String INTERACTION_PATH_PATTERN = "/\\S+";

    /**
     * Check Site key on empty (not null)
     * @param siteKey site key/url
     * @return true if validate success
     */
    public static boolean validateSiteKey(String siteKey) {
        boolean isValid = siteKey != null && !siteKey.trim().isEmpty();
        if (!isValid) {
            QuatatoLogger.errorLog("Site key equal null or empty");
        }
        return isValid;
    }

    static boolean checkValidTouchpointUri(String touchpointUri) {
        boolean isValid = true;

        // Any '[', ':', '/' or U+2116 anywhere rejects the uri. touchpointUri must not be null.
        if (touchpointUri.matches(".*[\\[:/\u2116].*"))  {
            isValid = false;
            QuatatoLogger.errorLog("Touchpoint Uri contains unavailable characters");
        } else if (touchpointUri.length() == 1 && touchpointUri.matches(".*[#?@*].*")) {
            isValid = false;
            QuatatoLogger.errorLog("Touchpoint Uri contains unavailable characters");
        }

        return isValid;
    }

    /**
     * Check API key on empty (not null)
     * @param apiKey api key
     * @return true if validate success
     */
    public static boolean validateApiKey(String apiKey) {
        boolean isValid = apiKey != null && !apiKey.trim().isEmpty();
        if (!isValid) {
            QuatatoLogger.errorLog("API key equal null or empty");
        }
        return isValid;
    }


    /**
     * Check Shared Secret on empty (not null)
     * @param sharedSecret Shared Secret
     * @return true if validate success
     */
    public static boolean validateSharedSecret(String sharedSecret) {
        boolean isValid = sharedSecret != null && !sharedSecret.trim().isEmpty();
        if (!isValid) {
            QuatatoLogger.errorLog("Shared secret equal null or empty");
        }
        return isValid;
    }

    /**
     * Check User ID on empty (not null)
     * @param userID user ID
     * @return true if validate success
     */
    public static boolean validateUserID(String userID) {
        boolean isValid = userID != null && !userID.trim().isEmpty();
        if (!isValid) {
            QuatatoLogger.errorLog("User ID equal null or empty");
        }
        return isValid;
    }

    /**
     * Check String host on validity
     * @param hostname host string
     * @return hostname string if all checks are deducted OR
     * null - in other case
     */
    public static String getValidHostname(String hostname) {
        String httpsHostname = null;

        if (hostname != null && !hostname.trim().isEmpty()) {
            // All spaces are removed, not just trimmed: "my host.com" becomes "myhost.com".
            httpsHostname = hostname.replaceAll(" ", "");

            Uri uri = Uri.parse(httpsHostname);
            if (uri.getScheme() == null || uri.getScheme().isEmpty()) {
                httpsHostname = HTTPS_PREFIX + httpsHostname;
            }
        } else  {
            QuatatoLogger.errorLog("Hostname equal null or empty");
        }

        return  httpsHostname;
    }

    /**
     * Check Interaction path string have correct pattern, and it length
     * @param interactionPath Interaction path string from developer
     * @return Interaction path string (cut to the maximum length) if all checks are deducted OR
     *         null - in other case
     */
    public static String getValidInteractionPath(String interactionPath) {
        String validatedInteractionPath = null;

        if (interactionPath != null && !interactionPath.trim().isEmpty()) {
            // Trimmed before matching, so surrounding whitespace is tolerated.
            validatedInteractionPath = interactionPath.trim();

            if (!validatedInteractionPath.matches(INTERACTION_PATH_PATTERN)
                    && !validatedInteractionPath.matches(Validator.OTHER_TOUCHPOINT_INTERACTION_PATH_PATTERN)
                    && !validatedInteractionPath.equals("/")) {
                QuatatoLogger.errorLog("Interaction path should be in a valid format "
                        + "\"/loginInteraction\" or \"android://testTouchpoint/loginInteraction\". "
                        + "" + "Yours: " + validatedInteractionPath);
                validatedInteractionPath = null;
            } else if (validatedInteractionPath.length() > INTERACTION_PATH_MAX_LENGTH) {
                QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, "Interaction path should be "
                        + "up to " + INTERACTION_PATH_MAX_LENGTH + " characters length.");
                validatedInteractionPath = validatedInteractionPath.substring(0, INTERACTION_PATH_MAX_LENGTH);
            }
        } else {
            QuatatoLogger.errorLog("Interaction path should not null or empty");
        }

        return  validatedInteractionPath;
    }

    /**
     * Check element name on empty (not null)
     * @param elementName element name
     * @return true if validate success
     */
    public static boolean validateElementName(String elementName) {
        boolean isValid = elementName != null && !elementName.trim().isEmpty();
        if (!isValid) {
            QuatatoLogger.errorLog("Element path is null or empty");
        }
        return isValid;
    }

    /**
     * Check properties map on unnecessary keys and removes them
     * @param propertiesMap properties map
     * @return true if properties map still contains meaning data
     */
    public static boolean validatePropertiesMap(HashMap<String, String> propertiesMap) {
        // Mutates the caller's map by removing null or blank keys. Values are never checked.
        boolean isValid = false;
        if (propertiesMap != null && !propertiesMap.isEmpty()) {
            Set<String> invalidKeys = null;
            Set<String> keys = propertiesMap.keySet();

            // Keys are collected first and removed afterwards, because removing while iterating
            // keySet would throw ConcurrentModificationException.
            for (String key : keys) {
                if (key == null || key.trim().isEmpty()) {
                    if (invalidKeys == null) {
                        invalidKeys = new HashSet<>();
                    }
                    invalidKeys.add(key);
                }
            }

            if (invalidKeys != null) {
                QuatatoLogger.errorLog("Provided properties map contains null or empty keys. "
                        + "These keys will be ignored and won't be sent to a server.");

                for (String invalidKey : invalidKeys) {
                    propertiesMap.remove(invalidKey);
                }
            }

            // True only if at least one valid key remains after removal.
            if (!propertiesMap.isEmpty()) {
                isValid = true;
            }
        } else {
            QuatatoLogger.errorLog("Properties map is null or empty");
        }
        return isValid;
    }

    public static boolean isStringEmpty(String string) {
        return string == null || string.trim().isEmpty();
    }
}
