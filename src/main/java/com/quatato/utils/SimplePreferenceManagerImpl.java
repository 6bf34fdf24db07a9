package com.quatato.utils;

import android.content.Context;

import com.quatato.interfaces.SimplePreferenceManager;

/**
 * A manager class for setting and retrieving all types of preferences (boolean values, strings, etc).
 */

public class SimplePreferenceManagerImpl extends PreferenceManagerImpl implements SimplePreferenceManager {

    /**
     * Constructor for the settingsManager,must be supplied with a context.
     *
     * @param context the current context.
     */
    public SimplePreferenceManagerImpl(Context context) {

        super(context);
    }

    @Override
    public String getStringProperty(String propertyName) {

        // A missing key yields an empty string rather than null, so callers cannot tell an unset
        // property from one stored as empty.
        return preferences.getString(propertyName, "");

    }

    @Override
    public boolean getBooleanProperty(String propertyName) {

        return preferences.getBoolean(propertyName, false);
    }

    @Override
    public void putStringProperty(String propertyName, String propertyValue) {

        // The helper takes the value first and the key second, the reverse of this method's
        // parameters.
        setString(propertyValue, propertyName);
    }

    @Override
    public void putBooleanProperty(String propertyName, boolean propertyValue) {

        setBoolean(propertyValue, propertyName);
    }
}
