package com.quatato.identitytransfer;

/**
 * Object which can verify the availability of the custom tabs API.
 */
class CustomTabsApiChecker {

    /**
     * Returns false whenever the class cannot be found or loaded.
     */
    static boolean hasCustomTabsDependency() {
        boolean hasApiDependency = true;
        try {
            // Probing by name keeps this class loadable when the custom tabs library is absent.
            Class.forName("android.support.customtabs.CustomTabsClient");
        } catch (Exception ignored) {
            hasApiDependency = false;
        }
        return hasApiDependency;
    }
}
