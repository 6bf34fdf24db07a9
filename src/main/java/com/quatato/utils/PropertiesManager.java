/*
 * Holds custom key-value properties for an interaction, together with a URL and an interaction id,
 * and is Serializable. The constructor copies the caller's map. addCustomProperties appends the
 * stored entries to a given Property array.
 */
package com.quatato.utils;

import android.support.annotation.NonNull;

import com.quatato.connectivity.entitys.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PropertiesManager implements Serializable {
    private HashMap<String, String> propertiesMap = null;
    private String url = "";
    private String interactionId = "";

    public PropertiesManager(String url, @NonNull HashMap<String, String> customPropertiesMap) {

        this.url = url;

        propertiesMap = new HashMap<>();

        for (Map.Entry<String, String> entry : customPropertiesMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Null keys are logged and dropped, and null values become "", so every value the
            // constructor stores is non-null.
            if (key == null) {
                QuatatoLogger.errorLog("Send custom properties array: key is null");
                continue;
            }
            if (value == null) {
                value = "";
            }
            propertiesMap.put(key, value);

        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInteractionId(@NonNull String interactionId) {
        this.interactionId = interactionId;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void addPropertiesMap(@NonNull HashMap<String, String> newPropertiesMap) {
        // Unlike the constructor, this merges the map as given: null values are kept and entries
        // with equal keys are overwritten.
        propertiesMap.putAll(newPropertiesMap);
    }

    public HashMap<String, String> getPropertiesMap() {
        // Returns the live map, so changes made by the caller alter what addCustomProperties
        // emits.
        return propertiesMap;
    }


    public void remove() {
        propertiesMap.clear();
    }

    /**
     * Starting entries come first, then one Property for each stored entry in HashMap order. For
     * example, 2 starting properties and 3 stored entries give 5.
     */
    public Property[] addCustomProperties(Property[] startPropertiesArray) {

        ArrayList<Property> propertyArrayList = new ArrayList<>();
        if (startPropertiesArray != null) {
            for (Property property : startPropertiesArray) {
                propertyArrayList.add(property);
            }
        }

        for (Map.Entry<String, String> entry : propertiesMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            propertyArrayList.add(new Property(key, value));
        }

        // Returns null rather than an empty array when both sources are empty.
        return propertyArrayList.size() == 0 ? null : propertyArrayList.toArray(new Property[]{});
    }

    public String getUrl() {
        return url;
    }

}
