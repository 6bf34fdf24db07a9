/*
 * Callback invoked when an activity resumes, given that activity.
 */
package com.quatato;

import android.app.Activity;

public interface OneActivityCallbacks {

    void onActivityResumed(Activity activity);

}
