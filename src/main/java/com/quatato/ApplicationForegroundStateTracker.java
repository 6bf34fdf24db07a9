/*
 * Counts started activities minus stopped ones and treats the app as in the background when the
 * count is zero, so every start call needs a matching stop call.
 */
package com.quatato;

class ApplicationForegroundStateTracker {
    private int startedActivitiesCount;

    ApplicationForegroundStateTracker() {
        startedActivitiesCount = 0;
    }

    void onActivityStarted() {
        startedActivitiesCount++;
    }

    void onActivityStopped() {
        startedActivitiesCount--;
    }

    boolean isAppInBackground() {
        return startedActivitiesCount == 0;
    }
}
