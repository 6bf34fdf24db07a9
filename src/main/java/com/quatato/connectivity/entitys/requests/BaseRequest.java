package com.quatato.connectivity.entitys.requests;

import com.quatato.connectivity.entitys.DeviceInfo;
import com.quatato.connectivity.entitys.Property;

import java.util.List;
import java.util.Map;

/**
 * Body of the runtime interaction endpoint. A PUT is told apart by the field that is set:
 * properties, captures (capture id to value), trackingPoints (ids), elementPath (with value for a
 * capture) or deviceInfo.pushToken. Unset fields are left out of the JSON.
 */
public class BaseRequest {

    private String uri;
    private Property[] properties;
    private DeviceInfo deviceInfo;
    private Map<String, String> captures;
    private List<String> trackingPoints;
    private String elementPath;
    private String value;

    public BaseRequest(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public Property[] getProperties() {
        return properties;
    }

    public void setProperties(Property[] properties) {
        this.properties = properties;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public Map<String, String> getCaptures() {
        return captures;
    }

    public void setCaptures(Map<String, String> captures) {
        this.captures = captures;
    }

    public List<String> getTrackingPoints() {
        return trackingPoints;
    }

    public void setTrackingPoints(List<String> trackingPoints) {
        this.trackingPoints = trackingPoints;
    }

    public String getElementPath() {
        return elementPath;
    }

    public void setElementPath(String elementPath) {
        this.elementPath = elementPath;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
