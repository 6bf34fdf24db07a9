/*
 * Checks how One behaves on whole screens under Robolectric, against the StubServer from
 * JobTestSupport. It covers which resumed activities and fragments are posted as interactions,
 * which clicks and selections become tracking points, and when captured values are sent. It also
 * covers how optimization notifications show, time out, open their target or report a response
 * code. The nested activities build small screens in code; WidgetsActivity and PromoActivity bind
 * their roots to paths of the server's data with setInteractionView. Tests drive lifecycles with
 * ActivityController, pump until the expected number of requests, and read back the server's
 * request log and visitor record through postedPaths, await and find.
 */
package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quatato.example.ExampleActivity;
import com.quatato.scrollhandlers.AbstractCollectionViewScrollHandler;
import com.quatato.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Jobs U15-U18 on the example app's screen and a few app screens of the test's own: automatic
 * interactions, tracking points, capture points and optimizations, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest extends JobTestSupport {

    private static final String BASE = "android://com.quatato.example";

    /** A screen that names no interaction, holding a platform fragment. */
    public static class PlatformFragmentActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The holder gets a generated id because the fragment transaction adds into a
            // container by id.
            FrameLayout holder = new FrameLayout(this);
            holder.setId(View.generateViewId());
            setContentView(holder);
            getFragmentManager().beginTransaction().add(holder.getId(), new PlatformFragment()).commit();
        }
    }

    public static class PlatformFragment extends android.app.Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return withButton(getActivity());
        }
    }

    /** The same with a support fragment. */
    public static class SupportFragmentActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout holder = new FrameLayout(this);
            holder.setId(View.generateViewId());
            setContentView(holder);
            getSupportFragmentManager().beginTransaction().add(holder.getId(), new SupportFragment()).commit();
        }
    }

    public static class SupportFragment extends android.support.v4.app.Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return withButton(getActivity());
        }
    }

    /** An interaction's root is a group: a layout holding a button. */
    static ViewGroup withButton(Activity activity) {
        // contentRoot takes the first child of the content frame, which for PromoActivity is this
        // layout.
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(new Button(activity));
        return layout;
    }

    /**
     * Registered as transparent in the first test, so its resume is expected to post nothing
     * although it inherits the fragment screen.
     */
    public static class TransparentActivity extends PlatformFragmentActivity {
    }

    /** "/widgets" of the stand-in's data: a spinner, a list, a web view and an action bar item. */
    public static class WidgetsActivity extends Activity {
        /**
         * Records what the app itself is told, so a test can check that tracking does not swallow
         * the events.
         */
        final List<String> seen = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            Spinner spinner = new Spinner(this);
            // Three entries, so that selection index 2 exists.
            spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    seen.add("spinner " + position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            root.addView(spinner);
            ListView list = new ListView(this);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"x", "y"}));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    seen.add("item " + position);
                }
            });
            // A fixed 200 by 300 size lets the list lay out its rows, so that getChildAt(1) finds
            // the second row to click.
            root.addView(list, new LinearLayout.LayoutParams(200, 300));
            WebView web = new WebView(this);
            // The loaded URL is the value the tests expect among the captures for this web view.
            web.loadUrl("https://www.example.com/terms");
            root.addView(web);
            setContentView(root);
            // The root is bound to "/widgets" here instead of getting an automatic path from the
            // class name.
            One.getInstance(this).setInteractionView(root, "/widgets");
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Shown always, so the item sits in the action bar's ActionMenuView, where the test
            // clicks it and expects "menu 7".
            menu.add(0, 7, 0, "Share").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            seen.add("menu " + item.getItemId());
            return true;
        }
    }

    /** "/promo" of the stand-in's data, which has a full-screen optimization. */
    public static class PromoActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ViewGroup root = withButton(this);
            setContentView(root);
            // The server's data for "/promo" carries a full-screen optimization, which the last
            // test expects to start FullScreenNotificationScreen.
            One.getInstance(this).setInteractionView(root, "/promo");
        }
    }

    @Test
    public void resumedScreensAndFragmentsAreSentUnlessExcludedTransparentOrDisabled() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        ActivityController<PlatformFragmentActivity> platform = Robolectric.buildActivity(PlatformFragmentActivity.class).create();
        // without the leading '/' the name is refused and the screen gets its automatic one
        one.setInteractionView(contentRoot(platform.get()), "platform");
        platform.start().postCreate(null).resume().visible();
        pump(3);
        Robolectric.buildActivity(SupportFragmentActivity.class).setup();
        pump(5);
        // Each fragment is posted before its activity, and the refused "platform" name left the
        // screen under its class name.
        assertEquals("[/one-appInstall, /PlatformFragment, /PlatformFragmentActivity, /SupportFragment, /SupportFragmentActivity]",
                postedPaths().toString());

        ActivityTransparencyRules.registerTransparent(TransparentActivity.class);
        Robolectric.buildActivity(TransparentActivity.class).setup();
        ActivityController<SupportFragmentActivity> excluded = Robolectric.buildActivity(SupportFragmentActivity.class).create();
        one.excludeInteractionView(contentRoot(excluded.get()));
        excluded.start().postCreate(null).resume().visible();
        // Only the excluded screen's fragment is added: the transparent screen and the excluded
        // root send nothing.
        pump(6);
        // While detection is disabled the fragment screen and its fragment post nothing; turning
        // it back on lets ExampleActivity post "/main", making seven posts in all.
        one.disableAutomaticInteractionDetection(true);
        Robolectric.buildActivity(PlatformFragmentActivity.class).setup();
        one.disableAutomaticInteractionDetection(false);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // Waits for one request beyond those already received.
        pump(server.requests().size() + 1);
        assertEquals("[/SupportFragment, /main]", postedPaths().subList(5, 7).toString());
        assertEquals(7, postedPaths().size());

        View spaced = new View(app);
        one.setInteractionView(spaced, " /spaced ");
        // An explicit path is trimmed of surrounding blanks and stored on the view.
        assertEquals("/spaced", InteractionIdHelper.getDefinedInteractionPath(spaced));
    }

    @Test
    public void clicksOnTrackedViewsSendTheirPointAndStillReachTheApp() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // "/main", its image and its on-load values: the response has been bound to the screen
        pump(4);
        // A click on child 1 must both send its point and still reach the app's listener, which
        // counts it in buyClicks.
        contentRoot(example).getChildAt(1).performClick();
        pump(5);
        assertEquals(1, example.buyClicks);

        ActivityController<WidgetsActivity> widgetsScreen = Robolectric.buildActivity(WidgetsActivity.class).setup();
        WidgetsActivity widgets = widgetsScreen.get();
        pump(7);
        ViewGroup root = contentRoot(widgets);
        ((Spinner) root.getChildAt(0)).setSelection(2);
        // The spinner notifies its listener through the main looper, so the looper is idled before
        // the list is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = (ListView) root.getChildAt(1);
        // performItemClick goes through the list's normal item-click handling with position 1, so
        // both the tracking and the app's listener see it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ((ViewGroup) find(widgets.getWindow().getDecorView(), android.widget.ActionMenuView.class)).getChildAt(0).performClick();
        // each selection the app is told of (the platform may repeat one) is a tracking point too
        int selections = Collections.frequency(widgets.seen, "spinner 2");
        // Seven requests so far, one per spinner selection the app saw, then the list item and the
        // menu item.
        pump(7 + selections + 2);

        assertTrue(selections > 0 && widgets.seen.containsAll(Arrays.asList("item 1", "menu 7")));
        String spinner = "";
        // Builds the spinner's run of ids, one entry per selection the app was told of, as the
        // expected record places them.
        for (int i = 0; i < selections; i++) {
            spinner += ",\"511\"";
        }
        assertEquals("[\"501\",\"502\"" + spinner + ",\"513\",\"512\"]", server.visitor(one.getTid()).get("trackingPoints").toString());

        // Off screen, the list's scroll handler is switched off.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        Method enabled = AbstractCollectionViewScrollHandler.class.getDeclaredMethod("isEnabled");
        enabled.setAccessible(true);
        Object handler = listener.get(list);
        assertTrue((Boolean) enabled.invoke(handler));
        // Pausing and stopping the screen is expected to switch the handler off.
        widgetsScreen.pause().stop();
        assertFalse((Boolean) enabled.invoke(handler));
    }

    @Test
    public void capturedValuesAreSentOnLoadAndOnChangeButNotWhenUnchanged() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ViewGroup root = contentRoot(example);
        ((TextView) root.getChildAt(3)).setText("ann@example.com");
        pump(4);
        RadioGroup delivery = (RadioGroup) root.getChildAt(4);
        // Checking the second radio button is expected to send both its value and a tracking
        // point.
        delivery.check(delivery.getChildAt(1).getId());
        ((RatingBar) root.getChildAt(5)).setRating(4);
        // ticked and unticked again: its last value is the one sent on load
        root.getChildAt(2).performClick();
        root.getChildAt(2).performClick();
        // Advances the looper so that the changes are sent before WidgetsActivity opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Robolectric.buildActivity(WidgetsActivity.class).setup();
        // the install, "/main" and its image, the on-load values, the radio (value and point), the
        // rating, then "/widgets" and its web view
        pump(9);

        JsonObject visitor = server.visitor(one.getTid());
        // Each capture holds its last value; child 2 reads "OFF" after its two clicks.
        assertEquals("{\"602\":\"OFF\",\"604\":\"4.0\",\"601\":\"ann@example.com\",\"603\":\"Express\",\"611\":\"https://www.example.com/terms\"}",
                visitor.get("captures").toString());
        assertTrue(visitor.get("trackingPoints").toString().contains("\"603\""));
        int sentBox = 0;
        // Child 2's value must appear in exactly one PUT: clicking it back to its loaded value
        // sends no change.
        for (StubServer.Received put : received("PUT")) {
            sentBox += put.body.toString().contains("\"602\"") ? 1 : 0;
        }
        assertEquals(1, sentBox);
    }

    @Test
    public void capturesLetGoOfAScreenThatIsLeftOrShownTwice() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        ActivityController<ExampleActivity> example = Robolectric.buildActivity(ExampleActivity.class).setup();
        pump(4);
        // Left and back: the captures come off the views and go on again, so one choice is one point.
        example.pause().stop().restart().resume();
        // Pumping to seven waits for the requests sent as the screen comes back.
        pump(7);
        RadioGroup delivery = (RadioGroup) contentRoot(example.get()).getChildAt(4);
        delivery.check(delivery.getChildAt(1).getId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        pump(9);

        // The same screen shown over it (which stays started) and closed, then the first one left.
        example.pause();
        // The second ExampleActivity is set up while the first is only paused, so both screens
        // hold captures at once.
        ActivityController<ExampleActivity> again = Robolectric.buildActivity(ExampleActivity.class).setup();
        pump(12);
        again.pause();
        // The first screen resumes before the covering one is stopped and destroyed, the order the
        // platform uses when a screen on top closes.
        example.resume();
        again.stop().destroy();
        example.pause().stop().destroy();
        // The record is exact: no teardown step adds a point, and the single radio choice appears
        // once.
        assertEquals("[\"501\",\"501\",\"603\",\"501\"]", server.visitor(one.getTid()).get("trackingPoints").toString());
    }

    @Test
    public void optimizationsShowTheirNotificationWhichTimesOutOrOpensTheTargetOrReportsTheCode() throws Exception {
        startOne(OneModes.USER_MODE);
        pump(1);
        ActivityController<ExampleActivity> example = Robolectric.buildActivity(ExampleActivity.class).setup();
        pump(3);
        // Waits for the banner, which can appear only after its image has been decoded.
        View banner = await(example.get(), MiniNotificationView.class);
        assertNotNull(((ImageView) find(banner, ImageView.class)).getDrawable());
        assertEquals("Save 10% on your first order", ((TextView) find(banner, TextView.class)).getText().toString());
        // Eight seconds of looper time outlast the banner's display, so it is expected to be
        // removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(find(example.get().getWindow().getDecorView(), MiniNotificationView.class));

        // Back on the screen, the banner comes again; a tap opens its in-app target.
        example.pause().stop().restart().resume();
        pump(server.requests().size() + 2);
        banner = await(example.get(), MiniNotificationView.class);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart make a tap, not a swipe.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(example.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The target goes through the server's redirect carrying the response code "main-yes",
        // with the destination after the "#".
        assertEquals(server.url() + "/one/rt/redirect/?rid=main-yes#https://www.example.com/offer", opened.getStringExtra("TARGET_URL"));
        // Opening the target also removes the banner.
        assertNull(find(example.get().getWindow().getDecorView(), MiniNotificationView.class));

        ActivityController<PromoActivity> promo = Robolectric.buildActivity(PromoActivity.class).setup();
        pump(server.requests().size() + 2);
        // The full-screen notification starts an activity, possibly only after its image loads, so
        // up to 50 pump rounds wait for it.
        for (int i = 0; i < 50 && shadowOf(promo.get()).peekNextStartedActivity() == null; i++) {
            pump(0);
        }
        Intent full = shadowOf(promo.get()).getNextStartedActivity();
        // Promo is paused, as it would be once the new screen covers it, before that screen is
        // built from the recorded intent.
        promo.pause();
        FullScreenNotificationScreen screen = Robolectric.buildActivity(FullScreenNotificationScreen.class, full).setup().get();
        assertNotNull(((ImageView) screen.findViewById(R.id.notificationContent)).getDrawable());
        // This optimization has no negative answer, so its label is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.labelNegative).getVisibility());
        screen.findViewById(R.id.labelNeutral).performClick();
        // A tap on the image while the screen hides comes too late to open its target.
        screen.findViewById(R.id.notificationContent).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pump(server.requests().size() + 1);
        assertTrue(screen.isFinishing());
        // Nothing was started: the tap on the image after the neutral choice opened no target.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The last PUT carries the full URI of "/promo" and the code of the neutral answer.
        StubServer.Received code = received("PUT").get(received("PUT").size() - 1);
        assertEquals(BASE + "/promo", code.body.getAsJsonObject().get("uri").getAsString());
        assertEquals("promo-later", code.body.getAsJsonObject().get("responseCode").getAsString());
    }

    private static ViewGroup contentRoot(Activity activity) {
        // Assumes the content frame holds the screen's root as its first child, as each screen
        // here sets it.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The paths of the interactions posted, in order. */
    private List<String> postedPaths() {
        List<String> paths = new ArrayList<>();
        for (StubServer.Received post : received("POST")) {
            // substring assumes that every posted URI starts with BASE.
            paths.add(post.body.getAsJsonObject().get("uri").getAsString().substring(BASE.length()));
        }
        return paths;
    }

    /** Runs the main looper until the activity shows a view of the type (an image is decoded apart). */
    private View await(Activity activity, Class<?> type) throws InterruptedException {
        // Up to 50 pump rounds; if the view never appears it returns null, so the caller's
        // assertion fails rather than waiting forever.
        for (int i = 0; i < 50 && find(activity.getWindow().getDecorView(), type) == null; i++) {
            pump(0);
        }
        return find(activity.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first search that checks the view itself, then its children in index order, returning
     * the first match or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop before the
        // cast is reached.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
