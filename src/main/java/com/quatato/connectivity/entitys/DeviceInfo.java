/*
 * Bag of device details that the client fills in before attaching it to a BaseRequest. Only the
 * push token can be read back; every other field is write-only.
 */
package com.quatato.connectivity.entitys;

/**
 * Device details sent in a request. The location fields and the push token are boxed or nullable
 * so that Gson leaves them out when unset.
 */
public class DeviceInfo {

    private String appName;
    private String appVersion;
    private String osVersion;
    private String osName;
    private String deviceType;
    private String manufacturer;
    private String model;
    private String locale;
    private String ipAddress;
    /**
     * The only field with a getter, so it is the one value other code can inspect after it is set.
     */
    private String pushToken;
    /**
     * The location values are boxed and stay null until their setter is called.
     */
    private Double locLatitude;
    private Double locLongitude;
    private Double locHorzAccuracy;
    private Long locLastUpdated;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * The setter takes a primitive and autoboxes it. Once set, a coordinate cannot be put back to
     * null through this class, and 0.0 is stored as a real value.
     */
    public void setLocLatitude(double locLatitude) {
        this.locLatitude = locLatitude;
    }

    public void setLocLongitude(double locLongitude) {
        this.locLongitude = locLongitude;
    }

    public void setLocHorzAccuracy(double locHorzAccuracy) {
        this.locHorzAccuracy = locHorzAccuracy;
    }

    /**
     * Also autoboxed from a primitive, so it behaves like the coordinates: null until set, never
     * cleared.
     */
    public void setLocLastUpdated(long locLastUpdated) {
        this.locLastUpdated = locLastUpdated;
    }
}
