/*
 * Contract for stored preferences covering the TID, an identity-sync URL and flag, and the
 * one-time app-install interaction. Setters pair with getters: setTid with getTid,
 * setIdentitySyncURL with getIdentitySyncURL, needIdentitySync with isNeedIdentitySync, and
 * appInstallInteractionSent with isAppInstallInteractionSent.
 */
package com.quatato.interfaces;

import android.support.annotation.NonNull;

import java.net.URL;

public interface PreferenceManager {
    public static final String IDENTITY_SYNC_URL = "identity-sync-url";
    public static final String NEED_IDENTITY_SYNC = "need-identity-sync";
    public static final String ONE_PASSWORD_PREFERENCE = "one-password-preference";
    public static final String ONE_USERNAME_PREFERENCE = "one-username-preference";
    public static final String REMEMBER_ME_PREFERENCE = "remember-me-preference";
    public static final String SENT_ONE_APP_INSTALL_INTERACTION = "one-install-interaction";
    public static final String QUATATO_PREFERENCE = "quatato";
    public static final String TID_PREFERENCE = "tid-preference";

    void appInstallInteractionSent();

    void clearTidPreferences();

    void deleteProperty(String key);

    URL getIdentitySyncURL();

    /**
     * Implementations must return a non-null TID, so callers need no null check; what comes back
     * before setTid is called is up to the implementation.
     */
    @NonNull
    String getTid();

    boolean isAppInstallInteractionSent();

    boolean isNeedIdentitySync();

    void needIdentitySync(boolean needSync);

    void setIdentitySyncURL(URL url);

    void setTid(String tid);
}
