/*
 * Stores SDK settings in a private SharedPreferences file. The constructor fetches the editor on a
 * background thread. Writes made before it arrives are buffered in valuesToSave and replayed on
 * the main looper once that thread posts LOAD_EDITOR_COMPLETE. The tid is kept per site under a
 * key prefixed with the site key, and an unprefixed key is read as a fallback and emptied on
 * write. The password goes through EncryptionHelper in both directions.
 */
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

public class PreferenceManagerImpl implements PreferenceManager {

    private static final int LOAD_EDITOR_COMPLETE = 1;

    protected SharedPreferences preferences;

    private Context context = null;
    private String siteKey = "";
    /**
     * volatile so the main thread sees the editor assigned by the background thread.
     */
    private volatile SharedPreferences.Editor editor;

    /**
     * Holds writes made while editor is still null; there is one entry per key, so a later write
     * replaces an earlier one.
     */
    private ArrayMap<String, Object> valuesToSave = new ArrayMap<>();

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
        this.preferences = context.getSharedPreferences(QUATATO_PREFERENCE, Context.MODE_PRIVATE);
        // SharedPreferences.edit() can wait for the file's first load, so the wait happens off the
        // calling thread.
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

    /**
     * Buffers while the editor is missing; otherwise apply() updates memory at once and writes to
     * disk asynchronously.
     */
    void setString(String value, String valueKey) {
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
        // setSiteKey should be called first: with the default empty site key, the tid lands under
        // "-" plus TID_PREFERENCE.
        setString(tid, siteKey + "-" + TID_PREFERENCE);
        // cleanup
        if (!preferences.getString(TID_PREFERENCE, "").equals("")) {
            setString("", TID_PREFERENCE);
        }
    }

    @NonNull
    @Override
    public String getTid() {
        String tid = preferences.getString(siteKey + "-" + TID_PREFERENCE, "");
        // For example, with site key "s1" it reads "s1-" plus TID_PREFERENCE; if that is empty it
        // reads the unprefixed value, and if both are empty the result is "".
        if (tid.equals("")) { // cleanup
            tid = preferences.getString(TID_PREFERENCE, "");
        }
        return tid;
    }

    public boolean isRememberMe() {
        return preferences.getBoolean(REMEMBER_ME_PREFERENCE, false);
    }

    public void setRememberMe(boolean isRememberMe) {
        setBoolean(isRememberMe, REMEMBER_ME_PREFERENCE);
    }

    public String getOneUsername() {
        return preferences.getString(ONE_USERNAME_PREFERENCE, "");
    }

    public void setOneUsername(String oneUsername) {
        setString(oneUsername, ONE_USERNAME_PREFERENCE);
    }

    public String getOnePassword() {
        return EncryptionHelper.decrypt(context, preferences.getString(ONE_PASSWORD_PREFERENCE, ""));
    }

    public void setOnePassword(String onePassword) {
        setString(EncryptionHelper.encrypt(context, onePassword), ONE_PASSWORD_PREFERENCE);
    }

    @Override
    public boolean isAppInstallInteractionSent() {
        return preferences.getBoolean(SENT_ONE_APP_INSTALL_INTERACTION, false);
    }

    @Override
    public void appInstallInteractionSent() {
        setBoolean(true, SENT_ONE_APP_INSTALL_INTERACTION);
    }

    @Override
    public void needIdentitySync(boolean needIdentitySync) {
        setBoolean(needIdentitySync, NEED_IDENTITY_SYNC);
    }

    @Override
    public boolean isNeedIdentitySync() {
        return preferences.getBoolean(NEED_IDENTITY_SYNC, false);
    }

    @Override
    public void setIdentitySyncURL(URL url) {
        if (url == null) {
            setString("", IDENTITY_SYNC_URL);
        }
        else {
            setString(url.toString(), IDENTITY_SYNC_URL);
        }
    }

    @Nullable
    @Override
    public URL getIdentitySyncURL() {
        URL url = null;
        try {
            // An empty stored value, which is the default, is not a valid URL, so a URL never set
            // or set to null ends in the catch and returns null.
            url = new URL(preferences.getString(IDENTITY_SYNC_URL, ""));
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void deleteProperty(String propertyName) {
        // For the tid key the site-prefixed copy is removed too. commit() writes synchronously
        // with a fresh editor and bypasses the buffered editor.
        if (propertyName.equals(TID_PREFERENCE)) {
            context.getSharedPreferences(QUATATO_PREFERENCE, Context.MODE_PRIVATE).edit().remove(siteKey + "-" + propertyName).commit();
        }
        context.getSharedPreferences(QUATATO_PREFERENCE, Context.MODE_PRIVATE).edit().remove(propertyName).commit();
    }

    @Override
    public void clearTidPreferences() {
        Set<String> preferencesKeys = preferences.getAll().keySet();
        for (String key : preferencesKeys) {
            if (key.contains(TID_PREFERENCE)) {
                deleteProperty(key);
            }
        }
    }
}
