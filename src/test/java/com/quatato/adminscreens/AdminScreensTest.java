/*
 * Each test builds its own objects and activities through Robolectric and asserts only on state
 * the test can see. That state is the model's flags, the showing state of every dialog the shadow
 * recorded, and the popup's isShowing.
 */
package com.quatato.adminscreens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quatato.popover.PopupWindows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the admin screens rest on where no job reaches it: the capture point model, the progress
 * shown while a call is pending and the popover's window.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminScreensTest {

    @Test
    public void aCapturePointWithNameAndAttributeIsValid() {
        CapturePointModel model = new CapturePointModel("101");
        model.setName("Nickname field");
        model.setDataAdapterAttributeId("404");
        assertTrue(model.isReady());
        assertTrue(model.isValid());
        // Clearing the name while the attribute id stays set is expected to make the model
        // invalid.
        model.setName("");
        assertFalse(model.isValid());
    }

    @Test
    public void theProgressOfAPendingCallClosesOnEveryScreenItWasShownOn() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressAlertManager manager = new ProgressAlertManager();
        // The manager learns the current activity from resume callbacks, so one resume comes
        // before the call is wrapped and the progress has a screen to show on.
        manager.onActivityResumed(first);
        ProgressAlertManager.ProgressDialogHandler call = manager.wrapInToProgressIndicator(null);
        // The user goes to another screen and back while the call is pending.
        manager.onActivityResumed(second);
        manager.onActivityResumed(first);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        call.onSuccess();
        // This checks every dialog Robolectric recorded as shown, not just the latest, so a
        // progress left open on the first or second activity fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aDismissedPopupTakesNewContentWithoutShowing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindows popup = new PopupWindows(activity);
        // The popup is dismissed without ever being shown, then given content, and that content
        // swap must not show it.
        popup.dismiss();
        popup.setContentView(new TextView(activity));
        assertFalse(popup.isShowing());
    }
}
