package com.quatato;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides opportunity to register your activity as one that may be transparent.
 * This registration is required to provide correct appearance of in-app notifications.
 *
 * Example of registrations that you can fill inside onCreate method of your app's Application class:
 * ActivityTransparencyRules.registerTransparent(MyCustomActivity.class);
 *
 * You may check any activity via {@link #isTransparent(Activity)}
 */
public class ActivityTransparencyRules {
    /**
     * Lookups compare exact runtime classes, so a subclass of a registered activity is not
     * matched. Registering the same class twice has no extra effect.
     */
    private static final Set<Class<? extends Activity>> transparentActivities = new HashSet<>();

    /**
     * Registers activity with provided implementation class as potential transparent.
     * This registration is required to provide correct appearance of in-app notifications.
     *
     * @param activityClass - of Activity implementation
     */
    public static void registerTransparent(Class<? extends Activity> activityClass) {
        transparentActivities.add(activityClass);
    }

    /**
     * Tells if passed activity is considered as transparent by this storage.
     *
     * @param activity - implementation of {@link Activity}
     * @param <T>      - some class that extends Activity
     */
    public static <T extends Activity> boolean isTransparent(T activity) {
        // The activity must be non-null, because getClass() is called on it.
        return transparentActivities.contains(activity.getClass());
    }
}
