package com.quatato.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.quatato.interfaces.PreferenceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

/**
 * The editor is created on a background thread. Writes made before it exists are buffered in
 * valuesToSave and replayed later on the main thread.
 */
public class PreferenceManagerImpl implements PreferenceManager {

    private static final int LOAD_EDITOR_COMPLETE = 1;

    protected SharedPreferences preferences;

    private Context context = null;
    private String siteKey = "";
    private volatile SharedPreferences.Editor editor;

    private ArrayMap<String, Object> valuesToSave = new ArrayMap<>();

    /**
     * The main looper runs the replay on the main thread, where setString and setBoolean are
     * normally called.
     */
    @SuppressLint("HandlerLeak")
    private final Handler editorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_EDITOR_COMPLETE:
                    // By now the editor is set, so each replayed value is applied directly.
                    // Non-Boolean values, null among them, are replayed as strings. The buffer
                    // keeps only the last value per key.
                    if (PreferenceManagerImpl.this.valuesToSave.size() != 0) {
                        for (int i=0; i < PreferenceManagerImpl.this.valuesToSave.size(); i++) {
                            String key = valuesToSave.keyAt(i);
                            if (!(PreferenceManagerImpl.this.valuesToSave.get(key) instanceof Boolean)) {
                                setString((String) PreferenceManagerImpl.this.valuesToSave.get(key), key);
                            }
                            else {
                                setBoolean((Boolean) PreferenceManagerImpl.this.valuesToSave.get(key), key);
                            }
                        }
                        PreferenceManagerImpl.this.valuesToSave.clear();
                    }
                    break;
            }
        }
    };

    public PreferenceManagerImpl(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("quatato", Context.MODE_PRIVATE);
        // editor is volatile, so the main thread sees it once this thread assigns it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                editor = preferences.edit();
                editorHandler.sendEmptyMessage(LOAD_EDITOR_COMPLETE);
            }
        }).start();
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }

    void setString(String value, String valueKey) {
        // Until the replay runs, buffered values are not visible to the preference getters.
        if (editor == null) {
            valuesToSave.put(valueKey, value);
        }
        else {
            editor.putString(valueKey, value).apply();
        }
    }

    void setBoolean(boolean value, String valueKey) {
        if (editor == null) {
            valuesToSave.put(valueKey, value);
        }
        else {
            editor.putBoolean(valueKey, value).apply();
        }
    }

    @Override
    public void setTid(String tid) {
        // The tid is stored per site, for example siteKey "abc" gives "abc-tid-preference". A
        // non-empty unprefixed value is then blanked, not removed.
        setString(tid, siteKey + "-" + "tid-preference");
        // cleanup
        if (!preferences.getString("tid-preference", "").equals("")) {
            setString("", "tid-preference");
        }
    }

    @NonNull
    @Override
    public String getTid() {
        String tid = preferences.getString(siteKey + "-" + "tid-preference", "");
        // This falls back to the unprefixed key when the site-prefixed value is empty.
        if (tid.equals("")) { // cleanup
            tid = preferences.getString("tid-preference", "");
        }
        return tid;
    }

    public boolean isRememberMe() {
        return preferences.getBoolean("remember-me-preference", false);
    }

    public void setRememberMe(boolean isRememberMe) {
        setBoolean(isRememberMe, "remember-me-preference");
    }

    public String getOneUsername() {
        return preferences.getString("one-username-preference", "");
    }

    public void setOneUsername(String oneUsername) {
        setString(oneUsername, "one-username-preference");
    }

    public String getOnePassword() {
        // The password is stored as EncryptionHelper output and decrypted on every read.
        return EncryptionHelper.decrypt(context, preferences.getString("one-password-preference", ""));
    }

    public void setOnePassword(String onePassword) {
        setString(EncryptionHelper.encrypt(context, onePassword), "one-password-preference");
    }

    @Override
    public boolean isAppInstallInteractionSent() {
        return preferences.getBoolean("one-install-interaction", false);
    }

    @Override
    public void appInstallInteractionSent() {
        setBoolean(true, "one-install-interaction");
    }

    @Override
    public void needIdentitySync(boolean needIdentitySync) {
        setBoolean(needIdentitySync, "need-identity-sync");
    }

    @Override
    public boolean isNeedIdentitySync() {
        return preferences.getBoolean("need-identity-sync", false);
    }

    @Override
    public void setIdentitySyncURL(URL url) {
        if (url == null) {
            // Null is stored as an empty string. Reading it back throws MalformedURLException, so
            // the getter returns null.
            setString("", "identity-sync-url");
        }
        else {
            setString(url.toString(), "identity-sync-url");
        }
    }

    @Nullable
    @Override
    public URL getIdentitySyncURL() {
        URL url = null;
        try {
            url = new URL(preferences.getString("identity-sync-url", ""));
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void deleteProperty(String propertyName) {
        // Deleting "tid-preference" also removes the current site's prefixed key. These removals
        // commit synchronously through a fresh editor.
        if (propertyName.equals("tid-preference")) {
            context.getSharedPreferences("quatato", Context.MODE_PRIVATE).edit().remove(siteKey + "-" + propertyName).commit();
        }
        context.getSharedPreferences("quatato", Context.MODE_PRIVATE).edit().remove(propertyName).commit();
    }

    @Override
    public void clearTidPreferences() {
        Set<String> preferencesKeys = preferences.getAll().keySet();
        for (String key : preferencesKeys) {
            // This matches every key containing "tid-preference", including the prefixed keys of
            // other sites.
            if (key.contains("tid-preference")) {
                deleteProperty(key);
            }
        }
    }
}
