/*
 * Typed get and put of boolean and string properties, each addressed by key.
 */
package com.quatato.interfaces;

public interface SimplePreferenceManager {
    boolean getBooleanProperty(String key);

    String getStringProperty(String key);

    void putBooleanProperty(String key, boolean value);

    void putStringProperty(String key, String value);
}
