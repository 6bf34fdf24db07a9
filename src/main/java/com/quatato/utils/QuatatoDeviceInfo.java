/*
 * Gathers the app's package name and version, the OS release, the device model, type and
 * manufacturer, and the default locale into string fields. It also holds an optional push token
 * and the last known location, then copies all of these into a DeviceInfo attached to a request.
 * loadDeviceInformation must run before wrapRequest or toString, or the string fields stay empty.
 * Location values are sent only after updateLocation has stored a location whose time is non-zero.
 */
package com.quatato.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.quatato.R;
import com.quatato.connectivity.entitys.DeviceInfo;
import com.quatato.connectivity.entitys.requests.BaseRequest;

import java.util.Locale;

/**
 * Models that serves as wrapper for the system information about the device that is current being utilized.
 */

public class QuatatoDeviceInfo {

    private String appName = "";
    private String appVersion = "";
    private String osVersion = ""; // 4.2.2, 6.0 etc.
    private final String osName = "ANDROID";
    private String deviceModel = "";
    private String deviceType = "";
    private String manufacturer = "";
    private String locale = "";
    /**
     * Never reassigned in this class, so every wrapped request and toString output carries this
     * literal value.
     */
    private String ipAddress = "detect";

    private Context context;
    private PackageManager packageManager;

    // Adds additional information
    private final String TYPE_SMARTPHONE = "SMARTPHONE";
    private final String TYPE_TABLET = "TABLET";
    /**
     * The four location fields start at zero and change only in updateLocation.
     */
    private double locationLatitude = 0;
    private double locationLongitude = 0;
    private double locationAccuracy = 0;
    /**
     * Zero acts as the "no location yet" marker that wrapRequest checks before sending any
     * location field.
     */
    private long locationLastUpdateDate = 0;
    /**
     * Null means no token has been set, and wrapRequest and toString then leave the token out
     * entirely.
     */
    private String pushToken = null;

    public QuatatoDeviceInfo(Context context) {

        this.context = context;
        // Cached so loadAppVersionAndName can look up this package's own PackageInfo.
        this.packageManager = context.getPackageManager();
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getOsName() {
        return osName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getAppVersionName() {
        return appVersion;
    }

    public String getLocale() {
        return locale;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public double getUserLastLocationLongitude() {
        return locationLongitude;
    }

    public double getUserLastLocationLatitude() {
        return locationLatitude;
    }

    public double getUserLastLocationAccuracy() {
        return locationAccuracy;
    }

    public long getLastUpdateUserLocationDate() {
        return locationLastUpdateDate;
    }

    /**
     * Method called to initialize all of the system's current information by invoking their specific private methods.
     */

    public void loadDeviceInformation() {

        // Each loader writes only its own fields, so the order does not matter, and calling this
        // again refreshes every value.
        loadAppVersionAndName();
        loadLocale();
        loadDeviceModelAndType();
        loadManufacturer();
        loadOsVersion();
    }

    /**
     * Method that extracts the current application name and version according to it's package information.
     */

    private void loadAppVersionAndName() {

        String foundAppName = context.getPackageName();

        if (foundAppName != null) {

            appName = foundAppName;
        }

        // If the package lookup throws, this empty string is what ends up stored in appVersion.
        String foundAppVersionName = "";

        try {

            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest declares none, and the null check below
            // then keeps the previous appVersion.
            foundAppVersionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException nameNotFound) {

            QuatatoLogger.errorLog("System information constructed with a context that apparently doesn't exist.");
        }

        if (foundAppVersionName != null) {

            appVersion = foundAppVersionName;
        }
    }

    /**
     * Method that loads the current device's locale.
     */
    private void loadLocale() {

        // Gives the language and country joined by an underscore, for example "en_US".
        String foundLocale = Locale.getDefault().toString();

        if (foundLocale != null) {

            locale = foundLocale;
        }
    }

    /**
     * Method that loads the device type and model.
     */

    private void loadDeviceModelAndType() {

        String foundDeviceModel = Build.MODEL;

        if (foundDeviceModel != null) {

            deviceModel = foundDeviceModel;
        }

        // checks if device resource base is a tablet or a smartphone.

        String foundDeviceType = (context.getResources().getBoolean(R.bool.isTablet)) ? TYPE_TABLET : TYPE_SMARTPHONE;

        if (foundDeviceModel != null) {

            deviceType = foundDeviceType;
        }
    }

    /**
     * Method that loads the device manufacturer.
     */

    private void loadManufacturer() {

        String foundManufacturer = Build.MANUFACTURER;

        if (foundManufacturer != null) {

            manufacturer = foundManufacturer;
        }
    }

    /**
     * Extracts the os version.
     */

    private void loadOsVersion() {

        // The user-visible release string, such as "6.0", rather than the numeric API level.
        String foundOsVersion = Build.VERSION.RELEASE;

        if (foundOsVersion != null) {

            osVersion = foundOsVersion;
        }
    }

    /**
     * Method called to set the device push token.
     */

    public void setPushToken(String pushToken) {

        this.pushToken = pushToken;
    }

    /**
     * Method that attaches all the device information to a Quatato Request object .
     */

    public void wrapRequest(BaseRequest baseRequest) {

        // A new DeviceInfo is built on every call from the current field values, so later location
        // or token updates show up in the next wrapped request.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setAppName(appName);
        deviceInfo.setAppVersion(appVersion);
        deviceInfo.setOsVersion(osVersion);
        deviceInfo.setOsName(osName);
        deviceInfo.setDeviceType(deviceType);
        deviceInfo.setManufacturer(manufacturer);
        deviceInfo.setModel(deviceModel);
        deviceInfo.setLocale(locale);
        deviceInfo.setIpAddress(ipAddress);

        // Additional information;

        if (pushToken != null) {

            deviceInfo.setPushToken(pushToken);
        }

        // Latitude, longitude and accuracy are sent only as a group with their timestamp, so a
        // request never carries default zero coordinates as if they were real.
        if (locationLastUpdateDate != 0) {

            deviceInfo.setLocLatitude(locationLatitude);
            deviceInfo.setLocLongitude(locationLongitude);
            deviceInfo.setLocHorzAccuracy(locationAccuracy);
            deviceInfo.setLocLastUpdated(locationLastUpdateDate);
        }

        baseRequest.setDeviceInfo(deviceInfo);
    }

    public void updateLocation(Location location) {

        // A null location is ignored, and the previously stored location stays in place.
        if (location != null) {
            locationLatitude = location.getLatitude();
            locationLongitude = location.getLongitude();
            // getAccuracy returns a float in metres, which is widened to double here.
            locationAccuracy = location.getAccuracy();
            // Milliseconds since the Unix epoch, and a non-zero value is what lets wrapRequest
            // include the location.
            locationLastUpdateDate = location.getTime();

            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "User location update received.");
        }
    }

    @Override
    public String toString() {

        StringBuilder info = new StringBuilder();
        // Unlike wrapRequest, this prints the location fields even when no location has been
        // received, so they show as zero.
        info.append("Application name: " + appName + ";\n");
        info.append("Application Version: " + appVersion + ";\n");
        info.append("Os Version: " + osVersion + ";\n");
        info.append("Os Name: " + osName + ";\n");
        info.append("Type: " + deviceType + ";\n");
        info.append("Manufacturer: " + manufacturer + ";\n");
        info.append("Model: " + deviceModel + ";\n");
        info.append("Latitude: " + locationLatitude + ";\n");
        info.append("Longitude: " + locationLongitude + ";\n");
        info.append("Accuracy: " + locationAccuracy + ";\n");
        info.append("Location last update time: " + locationLastUpdateDate + ";\n");
        // Despite the label, this line prints the locale string, not a geographic location.
        info.append("Location: " + locale + ";\n");
        info.append("Ip Address: " + ipAddress + ";\n");

        // The token line is added only when a token has been set, which matches wrapRequest.
        if (pushToken != null) {

            info.append("Push Token: " + pushToken + ";\n");
        }

        return info.toString();
    }
}
