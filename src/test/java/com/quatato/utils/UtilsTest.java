/*
 * These tests cover three utilities whose behaviour depends on other threads: the loopback
 * detector run on a new thread, PreferenceManagerImpl, whose editor is made in the background, and
 * a progress dialog fragment dismissed straight after show. Each test waits for the other thread
 * or idles the main looper before it asserts.
 */
package com.quatato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.quatato.scrollhandlers.ListScrollHandlerInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void theLoopbackCheckOnAFreshThreadFindsNoLoop() throws Exception {
        // This holder takes either the detector's result or the exception, since the thread cannot
        // return either. The assertion expects Boolean false, so a caught exception fails it.
        final Object[] result = new Object[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = new LoopbackDetector.StandAlone(ListScrollHandlerInternal.class.getName()).checkForAccidentLoopback();
                } catch (RuntimeException e) {
                    result[0] = e;
                }
            }
        });
        thread.start();
        // join makes the thread's write to result visible here before the check.
        thread.join();
        assertEquals(false, result[0]);
    }

    @Test
    public void aNullNameWrittenBeforeTheEditorIsReadyIsStoredOnceItIs() throws Exception {
        PreferenceManagerImpl preferences = new PreferenceManagerImpl(RuntimeEnvironment.getApplication());
        // Reflection reaches the private editor field, first to see when background setup has
        // finished and later to recreate the state before it.
        Field editor = PreferenceManagerImpl.class.getDeclaredField("editor");
        editor.setAccessible(true);
        // This polls up to 500 times at 10 ms, about five seconds, until the editor field is set.
        for (int i = 0; i < 500 && editor.get(preferences) == null; i++) {
            Thread.sleep(10);
        }
        // The editor's thread posts to the main looper right after it sets the editor.
        Thread.sleep(100);
        preferences.setOneUsername("ann");
        assertEquals("ann", preferences.getOneUsername());

        // As if the editor were still being made: the write is buffered until the main looper runs.
        Object ready = editor.get(preferences);
        // Clearing the field makes the next write take the not-ready path. The saved editor is
        // then restored so the buffered write has one to use when the looper runs.
        editor.set(preferences, null);
        preferences.setOneUsername(null);
        editor.set(preferences, ready);
        shadowOf(Looper.getMainLooper()).idle();
        // A null name is expected to read back as an empty string, not null.
        assertEquals("", preferences.getOneUsername());
    }

    @Test
    public void aProgressDismissedRightAfterItIsShownNeverStays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneProgressDialogFragment progress = (OneProgressDialogFragment) OneProgressDialogFragment.getInstance("Saving");
        progress.show(activity.getFragmentManager(), OneProgressDialogFragment.TAG);
        // dismiss runs before the looper has run the show's pending transaction. After idling, the
        // fragment must not be added and no dialog may still be showing.
        progress.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isAdded());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
