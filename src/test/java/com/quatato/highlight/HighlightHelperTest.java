package com.quatato.highlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatato.JobTestSupport;
import com.quatato.LoginActivity;
import com.quatato.One;
import com.quatato.OneModes;
import com.quatato.R;
import com.quatato.example.ExampleActivity;
import com.quatato.example.ExampleRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * A3's highlights when a screen holds more than one interaction: the admin signs in and taps the
 * chip, as in AdminJobsTest, and the test reads which highlights are drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightHelperTest extends JobTestSupport {

    private ActivityController<? extends Activity> main;

    /** A screen, "/shop", with a button at the top and one at the bottom, under an opaque sheet. */
    public static class SheetActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.addView(new Button(this), new FrameLayout.LayoutParams(200, 80, Gravity.TOP));
            root.addView(new Button(this), new FrameLayout.LayoutParams(200, 80, Gravity.BOTTOM));
            LinearLayout sheet = new LinearLayout(this);
            sheet.setBackgroundColor(Color.WHITE);
            sheet.addView(new Button(this));
            root.addView(sheet, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200, Gravity.BOTTOM));
            setContentView(root);
            One.getInstance(this).setInteractionView(root, "/shop");
            One.getInstance(this).setInteractionView(sheet, "/sheet");
        }
    }

    private ViewGroup root() {
        return (ViewGroup) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A finger down and up on the centre of a view, sent to the root of its window. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Signs in through LoginActivity and taps the chip, which loads that many contexts. */
    private void adminOn(int requests) throws Exception {
        pump(0);
        tap(((ViewGroup) ExampleRun.chipWindow()).getChildAt(0));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        main.stop();
        ((TextView) login.get().findViewById(R.id.edit_text_username)).setText(server.userName);
        ((TextView) login.get().findViewById(R.id.edit_text_password)).setText(server.password);
        tap(login.get().findViewById(R.id.btn_sign_in));
        pump(2);
        login.pause();
        main.restart().resume();
        login.stop().destroy();
        pump(0);
        tap(((ViewGroup) ExampleRun.chipWindow()).getChildAt(0));
        pump(2 + requests);
    }

    private static String highlighted() {
        return new TreeSet<>(HighlightDrawer.getInstance().getHighlightingViews().keySet()).toString();
    }

    @Test
    public void elementsBehindAnOpaqueInteractionAreNotHighlighted() throws Exception {
        startOne(OneModes.ADMIN_MODE);
        main = Robolectric.buildActivity(SheetActivity.class).setup();
        adminOn(4);
        // Only the sheet's button: the shop's buttons, one of them under the sheet, are left out.
        assertEquals("[/sheet, /sheet/LinearLayout/Button0, /sheet_border, /shop, /shop_border, transparent_view]",
                highlighted());
    }

    @Test
    public void anInteractionWithoutItsContextLeavesTheOthersHighlighted() throws Exception {
        startOne(OneModes.ADMIN_MODE);
        main = Robolectric.buildActivity(ExampleActivity.class).setup();
        adminOn(1);
        TreeSet<String> expected = new TreeSet<>(HighlightDrawer.getInstance().getHighlightingViews().keySet());
        expected.addAll(Arrays.asList("/panel", "/panel_border"));

        // The app shows a panel of its own, then a popover is opened and closed, which redraws.
        LinearLayout panel = new LinearLayout(app);
        panel.addView(new Button(app));
        One.getInstance(app).setInteractionView(panel, "/panel");
        root().addView(panel, 1);
        tap(root().getChildAt(0));
        View popover = null;
        for (View window : ExampleRun.windows()) {
            popover = window.findViewById(R.id.popover_tabs) != null ? window : popover;
        }
        popover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected.toString(), highlighted());
    }
}
