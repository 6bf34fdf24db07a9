/*
 * Drives the example app in admin mode under Robolectric and checks the screens on the device
 * together with the requests the StubServer records. Each test starts the app through startApp or
 * adminOn, signs in through the chip and LoginActivity, then taps through the chip, the popover,
 * TrackOptionActivity, the preview panel or WebViewActivity. The two controllers, main and top,
 * stand for the example screen and the SDK screen started over it: opened must follow a tap that
 * started an activity, and backToMain must follow the SDK screen finishing. Most taps name how
 * many requests they expect, and the overridden pump waits until the server has that many and
 * until the SDK's background threads and the main looper are idle.
 */
package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatato.example.ExampleActivity;
import com.quatato.example.ExampleRun;
import com.quatato.highlight.HighlightDrawer;
import com.quatato.stubserver.StubServer;
import com.quatato.trackoption.TrackOptionActivity;
import com.quatato.utils.NotificationViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The admin jobs (A1-A8) run from the example app in admin mode against the stand-in, through the
 * SDK's own screens: the chip, LoginActivity, the highlights, the popover, TrackOptionActivity,
 * the preview panel and WebViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest extends JobTestSupport {

    /**
     * main is the example screen for the whole test; top is the SDK screen last opened over it,
     * replaced by each opened call and torn down by backToMain.
     */
    private ActivityController<? extends Activity> main;
    private ActivityController<? extends Activity> top;

    /**
     * Also waits until the SDK's HTTP and AsyncTask threads rest and the main looper has run what
     * they posted, so an answer is on screen before a test looks.
     */
    @Override
    protected void pump(int count) throws InterruptedException {
        // The count is a running total of recorded requests, because callers pass the size before
        // the tap plus the number they expect.
        super.pump(count);
        // The ten-second cap stops a thread that never rests from hanging the test.
        long end = System.currentTimeMillis() + 10000;
        // The loop ends only after two rounds in a row find nothing busy. For example, busy, then
        // quiet, then quiet leaves quiet at 0, then 1, then 2, and the loop exits.
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; ) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Threads are matched by name prefix, and only RUNNABLE ones count, so a pool
                // thread parked while it waits for work does not keep the loop going.
                busy |= (thread.getName().startsWith("Retrofit-") || thread.getName().startsWith("AsyncTask"))
                        && thread.getState() == Thread.State.RUNNABLE;
            }
            quiet = busy ? 0 : quiet + 1;
            // Each round moves the main looper's clock on by 100 ms and runs the tasks due by
            // then, then sleeps 50 ms of real time so background threads can get on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void startApp() throws Exception {
        startOne(OneModes.ADMIN_MODE);
        // setup() takes the activity through create, start, resume and visible, so the chip window
        // exists before any test reads it.
        main = Robolectric.buildActivity(ExampleActivity.class).setup();
        pump(0);
    }

    /**
     * While signed out, the chip tap starts LoginActivity. A correct sign-in sends two requests,
     * the login and then the workspaces lookup checked in loginSignsInAndRemembersTheUser, and
     * returning to the example screen sends none.
     */
    private void signedIn() throws Exception {
        tap(chip());
        opened(LoginActivity.class);
        signIn(server.userName, server.password, 2);
        backToMain(0);
    }

    /** The window root holding the given view id. */
    private static View window(int id) throws Exception {
        // The chip, popover, preview panel and web bars are separate window roots, so each root is
        // searched. The null result when no root holds the id lets a test see that the popover has
        // closed.
        for (View window : ExampleRun.windows()) {
            if (window.findViewById(id) != null) {
                return window;
            }
        }
        return null;
    }

    private static ImageView chip() throws Exception {
        // The chip's window holds its ImageView as child 0.
        return (ImageView) ((ViewGroup) ExampleRun.chipWindow()).getChildAt(0);
    }

    private static int chipImage() throws Exception {
        // The drawable is identified by the resource id the shadow recorded, which is compared
        // against the oneres_pokerchip_* drawables.
        return shadowOf(chip().getDrawable()).getCreatedFromResId();
    }

    /** A finger on the centre of a view, sent to the root of its window, held for holdMillis. */
    private static void press(View view, long holdMillis) {
        // Running pending work first settles layout, so the location and size read next are
        // current.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a 200x80 view at (40, 100) is touched at (140, 140).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The event goes to the window root, so the usual hit testing decides which view gets it,
        // such as a highlight overlay lying over the element.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock moves on by the hold time between down and up: 50 ms makes a tap and 1000 ms a
        // long press on the chip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        // A further second lets click handlers and anything they post run before the caller looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void tap(View view) {
        press(view, 50);
    }

    /** A tap that sends that many requests; the main looper runs until they are answered. */
    private void tap(View view, int requests) throws Exception {
        // Read before the tap, so pump waits for the total plus the new requests and not for the
        // count alone.
        int before = server.requests().size();
        tap(view);
        pump(before + requests);
    }

    private static View withText(View root, String text) {
        // Only the whole text matches. The search is depth first, so the first match in child
        // order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The condition also stops at views that are not ViewGroups, so a leaf that does not match
        // returns null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View element(int index) {
        // Index picks a child of the example layout's root, the first child of the content frame.
        // The tests use 0, 1 and 3 as single elements and 6 as the list whose children are items.
        return ((ViewGroup) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    /** The SDK screen the last tap started, over the paused example screen. */
    private <T extends Activity> T opened(Class<T> type) throws Exception {
        // getNextStartedActivity takes the intent the example screen last started, and the assert
        // checks it targets the expected class.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The order follows Android's when one activity covers another: the old one pauses, the
        // new one is created and resumed, and only then does the old one stop.
        main.pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        top = controller;
        main.stop();
        pump(0);
        return controller.get();
    }

    /** The SDK screen closes and the example screen comes back, which sends that many requests. */
    private void backToMain(int requests) throws Exception {
        // Only a screen that has called finish may be closed here. The steps then run in reverse
        // of opened, and main.restart() is valid because opened left main stopped.
        assertTrue(top.get().isFinishing());
        int before = server.requests().size();
        top.pause();
        main.restart().resume();
        top.stop().destroy();
        // The example screen coming back can send requests, such as the single refresh after a
        // tracking point is submitted.
        pump(before + requests);
    }

    private void signIn(String user, String password, int expectedRequests) throws Exception {
        ((TextView) top.get().findViewById(R.id.edit_text_username)).setText(user);
        ((TextView) top.get().findViewById(R.id.edit_text_password)).setText(password);
        // expectedRequests is 1 for a rejected sign-in and 2 for an accepted one.
        tap(top.get().findViewById(R.id.btn_sign_in), expectedRequests);
    }

    private void adminOn() throws Exception {
        startApp();
        signedIn();
        // Signed in, one chip tap sends one request and turns admin mode on, which the pressed
        // chip drawable shows.
        tap(chip(), 1);
        assertEquals(R.drawable.oneres_pokerchip_on, chipImage());
    }

    private StubServer.Received last() {
        // Needs at least one recorded request; with none, get(-1) throws.
        return server.requests().get(server.requests().size() - 1);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null when the latest dialog has already been dismissed, so a test can tell a shown
        // message from a closed one.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString() : null;
    }

    private static View popover() throws Exception {
        return window(R.id.popover_tabs);
    }

    /** The paths of the highlights drawn, sorted. */
    private static TreeSet<String> highlighted() throws Exception {
        // Calls HighlightDrawer's private getHighlightingViews on the singleton. Its keys are the
        // highlighted paths, plus "_border" entries and "transparent_view", and the TreeSet sorts
        // them so they can be compared as a string.
        Method views = HighlightDrawer.class.getDeclaredMethod("getHighlightingViews");
        views.setAccessible(true);
        return new TreeSet<>(((Map<String, ?>) views.invoke(HighlightDrawer.getInstance())).keySet());
    }

    /** A screen, "/shop", with a button at the top and one at the bottom, under an opaque sheet. */
    public static class SheetActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // Two 200x80 buttons, one at the top and one at the bottom of the frame.
            root.addView(new Button(this), new FrameLayout.LayoutParams(200, 80, Gravity.TOP));
            root.addView(new Button(this), new FrameLayout.LayoutParams(200, 80, Gravity.BOTTOM));
            LinearLayout sheet = new LinearLayout(this);
            sheet.setBackgroundColor(Color.WHITE);
            sheet.addView(new Button(this));
            // The white sheet, 200 high and full width at the bottom, covers the bottom button and
            // is added last, so it draws on top.
            root.addView(sheet, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200, Gravity.BOTTOM));
            setContentView(root);
            // The root is registered as "/shop" and the sheet as "/sheet", so both interactions
            // are on screen at once.
            One.getInstance(this).setInteractionView(root, "/shop");
            One.getInstance(this).setInteractionView(sheet, "/sheet");
        }
    }

    /** Picks a row of the shown list and taps Submit, which sends one request (or none). */
    private void pickAndSubmit(String row, int requests) throws Exception {
        // The rows and the Submit button are found by text anywhere under the SDK screen's decor
        // view.
        View screen = top.get().getWindow().getDecorView();
        tap(withText(screen, row));
        tap(withText(screen, "Submit"), requests);
    }

    /** The Edit or Delete button of a point's row in the popover. */
    private static View rowButton(String label, int button) throws Exception {
        // The label's parent is the row, which holds that row's Edit and Delete buttons by id.
        return ((View) withText(popover(), label).getParent()).findViewById(button);
    }

    @Test
    public void chipShowsOnTheAppScreenAndTrackingStaysOff() throws Exception {
        startApp();
        // In admin mode the chip shows straight away, in its off drawable.
        assertEquals(View.VISIBLE, ExampleRun.chipWindow().getVisibility());
        assertEquals(R.drawable.oneres_pokerchip_off, chipImage());
        // An interaction the app sends in admin mode is dropped, as is the automatic one.
        One.getInstance().sendInteraction("/main");
        pump(0);
        // Zero also shows that the screen's own automatic interaction sent nothing.
        assertEquals(0, server.requests().size());
    }

    @Test
    public void loginSignsInAndRemembersTheUser() throws Exception {
        startApp();
        tap(chip());
        LoginActivity login = opened(LoginActivity.class);
        TextView password = (TextView) login.findViewById(R.id.edit_text_password);

        // The wrong password sends one request, and the server answers it with 401.
        signIn(server.userName, "wrong", 1);
        assertEquals(401, last().status);
        assertEquals("Incorrect username or password.", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Dismissing the error clears the password field, so the next Sign in tap finds it empty.
        assertEquals("", password.getText().toString());
        // An empty password keeps Sign in disabled; the code's check names the field.
        tap(login.findViewById(R.id.btn_sign_in));
        // Still one request, so the tap on the disabled button sent nothing.
        assertEquals(1, server.requests().size());
        // performClick calls the listener even when the button is disabled, which reaches the
        // empty-field message.
        login.findViewById(R.id.btn_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter your password.", dialogMessage());

        // Remember me is turned on before the correct sign-in, which is what fills the fresh
        // LoginActivity at the end.
        tap(login.findViewById(R.id.remember_me_block));
        signIn(server.userName, server.password, 2);
        // Request 0 was the rejected sign-in, so index 1 is the accepted one.
        assertEquals(200, server.requests().get(1).status);
        // The credentials travel in the form body, not in the URL.
        assertEquals(server.password, server.requests().get(1).body.getAsJsonObject().get("password").getAsString());
        assertTrue(server.requests().get(1).query.isEmpty());
        // The workspaces answer needs the session cookie and the CSRF token.
        assertEquals(200, last().status);
        assertEquals("1", NetworkController.getInstance().getWorkspaceId());
        backToMain(0);
        assertEquals(View.VISIBLE, ExampleRun.chipWindow().getVisibility());

        // Built without an intent, this screen can only have the credentials from what the
        // accepted sign-in saved.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(server.userName, ((TextView) again.findViewById(R.id.edit_text_username)).getText().toString());
        assertEquals(server.password, ((TextView) again.findViewById(R.id.edit_text_password)).getText().toString());
    }

    @Test
    public void adminTurnsOnAndOffAndTellsWhyItCannot() throws Exception {
        startOne(OneModes.ADMIN_MODE);
        // Only create() runs here, so the list can be registered as "/products" before the screen
        // starts and resumes.
        main = Robolectric.buildActivity(ExampleActivity.class).create();
        View list = element(6);
        One.getInstance().setInteractionView(list, "/products");
        main.start().postCreate(null).resume().visible();
        pump(0);
        signedIn();
        int decorChildren = ((ViewGroup) main.get().getWindow().getDecorView()).getChildCount();

        // Three requests here: the last is the POST that creates the unknown "/products"
        // interaction.
        tap(chip(), 3);
        assertEquals(R.drawable.oneres_pokerchip_on, chipImage());
        // The unknown interaction is created under its path's name.
        assertEquals("POST", last().method);
        assertEquals(server.touchpointUri + "/products", last().query.get("url"));
        // Turning admin on adds more than five views to the decor view for the highlights.
        assertTrue(((ViewGroup) main.get().getWindow().getDecorView()).getChildCount() > decorChildren + 5);

        tap(chip());
        assertEquals(R.drawable.oneres_pokerchip_off, chipImage());
        // Turning admin off removes every one of those views, so the decor count goes back to what
        // it was.
        assertEquals(decorChildren, ((ViewGroup) main.get().getWindow().getDecorView()).getChildCount());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        // With no active network, the tap must stop before sending anything.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int sent = server.requests().size();
        tap(chip());
        assertEquals("Please check your internet connection and try again.", dialogMessage());
        assertEquals(sent, server.requests().size());
        // The chip stays off, because the failed switch does not change the mode.
        assertEquals(R.drawable.oneres_pokerchip_off, chipImage());
    }

    /** Signs in, taps the chip to turn admin on and returns the message shown instead. */
    private String adminOnMessage(String siteKey, boolean detectionDisabled) throws Exception {
        // init is called directly so each test can choose its own site key.
        One.getInstance(app).init(siteKey, "com.quatato.example", server.apiKey, server.sharedSecret,
                server.userId, OneModes.ADMIN_MODE, server.url());
        One.getInstance().disableAutomaticInteractionDetection(detectionDisabled);
        main = Robolectric.buildActivity(ExampleActivity.class).setup();
        pump(0);
        signedIn();
        tap(chip());
        // Only the two sign-in requests: the chip tap sent nothing and showed a message instead.
        assertEquals(2, server.requests().size());
        return dialogMessage();
    }

    @Test
    public void adminOnWithoutWorkspaceShowsItsMessage() throws Exception {
        // A site key the server has no workspace for.
        assertEquals("The workspace ID is empty.", adminOnMessage("other-site-key", false));
    }

    @Test
    public void adminOnWithoutInteractionsShowsItsMessage() throws Exception {
        assertEquals("No interactions were detected on this screen.", adminOnMessage(server.siteKey, true));
    }

    @Test
    public void elementsBehindAnOpaqueInteractionAreNotHighlighted() throws Exception {
        startOne(OneModes.ADMIN_MODE);
        main = Robolectric.buildActivity(SheetActivity.class).setup();
        pump(0);
        signedIn();
        // Turning admin on over this screen sends four requests.
        tap(chip(), 4);
        // Only the sheet's button: the shop's buttons, one of them under the sheet, are left out.
        assertEquals("[/sheet, /sheet/LinearLayout/Button0, /sheet_border, /shop, /shop_border, transparent_view]",
                highlighted().toString());
    }

    @Test
    public void anInteractionWithoutItsContextLeavesTheOthersHighlighted() throws Exception {
        adminOn();
        TreeSet<String> expected = highlighted();
        // The expected set is the highlights before the panel, plus the panel and its border.
        expected.addAll(Arrays.asList("/panel", "/panel_border"));

        // The app shows a panel of its own, then a popover is opened and closed, which redraws.
        LinearLayout panel = new LinearLayout(app);
        panel.addView(new Button(app));
        // The panel is registered through the instance got with the application context, not with
        // the activity.
        One.getInstance(app).setInteractionView(panel, "/panel");
        ((ViewGroup) element(0).getParent()).addView(panel, 1);
        tap(element(0));
        // An ACTION_OUTSIDE touch on the popover's root closes it, and closing triggers the redraw
        // under test.
        popover().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, highlighted());
    }

    @Test
    public void popoverShowsItsTabsAndRenamesTheRegion() throws Exception {
        adminOn();
        // A list item's element also gets the group tab; a touch outside closes the popover.
        tap(((ViewGroup) element(6)).getChildAt(1));
        assertEquals(View.VISIBLE, popover().findViewById(R.id.popover_tab_group).getVisibility());
        popover().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A null popover means its window has gone.
        assertNull(popover());

        tap(element(1));
        View popover = popover();
        assertEquals("Button0", ((TextView) popover.findViewById(R.id.popover_element_name)).getText().toString());
        // A plain button has no group tab.
        assertEquals(View.GONE, popover.findViewById(R.id.popover_tab_group).getVisibility());
        assertNotNull(withText(popover, "Tracking point: Buy tapped"));
        // The region tab switches the popover from the element to the screen's interaction, named
        // "Main".
        tap(popover.findViewById(R.id.popover_tab_region));
        assertEquals("Main", ((TextView) popover.findViewById(R.id.popover_element_name)).getText().toString());
        assertNotNull(withText(popover, "Tracking point: Main loaded"));

        int sent = server.requests().size();
        // First an empty name, then a real one.
        for (String name : new String[]{"", "Shop front"}) {
            tap(popover.findViewById(R.id.text_element_name_container));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) withText(dialog.getWindow().getDecorView(), "Main")).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // An empty name expects no request, so the target is 0; "Shop front" expects one more
            // than the count before the loop.
            pump(name.isEmpty() ? 0 : sent + 1);
        }
        // The empty name sent nothing.
        assertEquals(sent + 1, server.requests().size());
        assertEquals("PUT", last().method);
        // Renaming the region is a PUT to the interaction's pageCfg entry, with the new name in
        // the pagename query.
        assertEquals("/one/services/api/workspaces/1/pageCfg/101", last().path);
        assertEquals("Shop front", last().query.get("pagename"));
        assertEquals("Shop front", ((TextView) popover().findViewById(R.id.popover_element_name)).getText().toString());
    }

    @Test
    public void trackingPointsAreAddedEditedAndDeleted() throws Exception {
        adminOn();
        tap(element(1));
        tap(withText(popover(), "Add tracking point"));
        TrackOptionActivity option = opened(TrackOptionActivity.class);
        ((TextView) option.findViewById(R.id.popover_point_name)).setText("");
        // Picking "Support" sends one GET; the last request is still that GET after the refused
        // submit.
        pickAndSubmit("Support", 1);
        pickAndSubmit("Clicked", 0);
        assertEquals("Enter a name first.", ShadowToast.getTextOfLatestToast());
        assertEquals("GET", last().method);
        ((TextView) option.findViewById(R.id.popover_point_name)).setText("Buy again");
        // With a name set, Submit posts the new point, whose body must match this exact JSON.
        tap(withText(option.getWindow().getDecorView(), "Submit"), 1);
        assertEquals("{\"trackingPointType\":\"ON_CLICK\",\"path\":\"/main/LinearLayout/Button0\",\"interactionId\":\"101\","
                + "\"propositionId\":\"205\",\"eventTypeId\":\"302\",\"name\":\"Buy again\",\"enabled\":true}", last().body.toString());
        // Returning sends one request, after which the popover lists the new point.
        backToMain(1);
        assertNotNull(withText(popover(), "Tracking point: Buy again"));

        tap(rowButton("Tracking point: Buy tapped", R.id.popover_point_edit));
        option = opened(TrackOptionActivity.class);
        ((TextView) option.findViewById(R.id.popover_point_name)).setText("Buy pressed");
        pickAndSubmit("Support", 1);
        // Editing an existing point sends a PUT to that point's id instead of a POST.
        pickAndSubmit("Clicked", 1);
        assertEquals("PUT", last().method);
        assertEquals("/one/services/api/workspaces/1/trackingpoint/502", last().path);
        assertEquals("Buy pressed", last().body.getAsJsonObject().get("name").getAsString());
        backToMain(1);

        // Delete sends two requests, and the DELETE is the earlier of them.
        tap(rowButton("Tracking point: Buy pressed", R.id.popover_point_delete), 2);
        assertEquals("DELETE", server.requests().get(server.requests().size() - 2).method);
        assertNull(withText(popover(), "Tracking point: Buy pressed"));

        // On the interaction (region tab) the point is an on-load one without a path.
        tap(popover().findViewById(R.id.popover_tab_region));
        tap(withText(popover(), "Add tracking point"));
        opened(TrackOptionActivity.class);
        pickAndSubmit("Support", 1);
        // "Viewed" stands where "Clicked" stood for the element.
        pickAndSubmit("Viewed", 1);
        assertEquals("ON_LOAD", last().body.getAsJsonObject().get("trackingPointType").getAsString());
        assertFalse(last().body.getAsJsonObject().has("path"));
    }

    @Test
    public void capturePointsAreAddedEditedAndDeleted() throws Exception {
        adminOn();
        tap(element(3));
        tap(withText(popover(), "Add capture point"));
        TrackOptionActivity option = opened(TrackOptionActivity.class);
        ((TextView) option.findViewById(R.id.popover_point_name)).setText("Nickname field");
        // Picking an existing attribute submits at once, with that attribute's id, 404.
        pickAndSubmit("Nickname", 1);
        assertEquals("/one/services/api/workspaces/1/capturePoint/", last().path);
        assertEquals("404", last().body.getAsJsonObject().get("dataAdapterAttributeId").getAsString());
        backToMain(1);

        // A new attribute named like an existing one is retried as "name - 1".
        tap(withText(popover(), "Add capture point"));
        option = opened(TrackOptionActivity.class);
        ((TextView) option.findViewById(R.id.popover_point_name)).setText("email");
        int sent = server.requests().size();
        tap(withText(option.getWindow().getDecorView(), "New attribute with this name"));
        // Three requests: the conflicting create, the retry under the new name and the capture
        // point's POST.
        pump(sent + 3);
        List<StubServer.Received> requests = server.requests();
        assertEquals(409, requests.get(sent).status);
        assertEquals("email - 1", requests.get(sent + 1).body.getAsJsonObject().get("name").getAsString());
        assertEquals(200, requests.get(sent + 1).status);
        // The stand-in numbers what it creates from 1000: the first capture point, then this attribute.
        assertEquals("1001", last().body.getAsJsonObject().get("dataAdapterAttributeId").getAsString());
        assertEquals("email", last().body.getAsJsonObject().get("name").getAsString());
        backToMain(1);
        assertNotNull(withText(popover(), "Capture point: email"));

        // "Email field" is a capture point already in the server's data, with id 601.
        tap(rowButton("Capture point: Email field", R.id.popover_point_edit));
        opened(TrackOptionActivity.class);
        pickAndSubmit("Nickname", 1);
        assertEquals("PUT", last().method);
        assertEquals("/one/services/api/workspaces/1/capturePoint/601", last().path);
        assertEquals("404", last().body.getAsJsonObject().get("dataAdapterAttributeId").getAsString());
        backToMain(1);

        // As with tracking points, the DELETE is the second-to-last of the two requests.
        tap(rowButton("Capture point: Email field", R.id.popover_point_delete), 2);
        assertEquals("DELETE", server.requests().get(server.requests().size() - 2).method);
        assertNull(withText(popover(), "Capture point: Email field"));
    }

    @Test
    public void previewSwitchesReleasesSharesTheTidAndExits() throws Exception {
        startApp();
        // Signed out, a long press does nothing.
        press(chip(), 1000);
        assertEquals(0, server.requests().size());
        signedIn();

        int sent = server.requests().size();
        press(chip(), 1000);
        // A long press while signed in sends two requests: the release lookup and an interaction
        // request.
        pump(sent + 2);
        assertEquals(R.drawable.oneres_pokerchip_preview_works, chipImage());
        assertEquals("/one/services/api/workspaces/1/release", server.requests().get(2).path);
        StubServer.Received interaction = received("POST").get(1);
        // pv is -1 in this first preview mode.
        assertEquals("-1", interaction.query.get("pv"));

        // A tap in preview mode sends one request and opens the panel.
        tap(chip(), 1);
        View panel = window(R.id.preview_panel_tid_text);
        // The panel shows the interaction request's tid after "TID:" and two spaces.
        assertEquals("TID:  " + interaction.tid, ((TextView) panel.findViewById(R.id.preview_panel_tid_text)).getText().toString());
        // The counts of "/main" in the stand-in's data.
        JsonObject data = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/stub-data.json")))
                .getAsJsonObject().getAsJsonObject("interactions").getAsJsonObject("/main");
        assertEquals(String.valueOf(data.getAsJsonArray("trackingPoints").size()),
                ((TextView) panel.findViewById(R.id.track_count)).getText().toString());
        assertEquals(String.valueOf(data.getAsJsonArray("capturePoints").size()),
                ((TextView) panel.findViewById(R.id.capture_count)).getText().toString());
        assertEquals(String.valueOf(data.getAsJsonObject("optimizations").getAsJsonArray("actions").size()),
                ((TextView) panel.findViewById(R.id.optimise_count)).getText().toString());
        View bar = window(R.id.preview_panel_launchpad_item);
        assertEquals("Launchpad: Launchpad release",
                ((TextView) bar.findViewById(R.id.preview_panel_launchpad_name)).getText().toString());
        tap(panel.findViewById(R.id.preview_panel_tid_text));
        Intent share = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the tid with snapshot -1, matching the pv of the preview the tid
        // came from.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("tid=" + interaction.tid + "&snapshot=-1"));

        sent = server.requests().size();
        tap(bar.findViewById(R.id.preview_panel_launchpad_item));
        pump(sent + 1);
        assertEquals(R.drawable.oneres_pokerchip_preview_launchpad, chipImage());
        // The launchpad preview sends its interaction with that release's pv, 12, as the third
        // POST.
        assertEquals("12", received("POST").get(2).query.get("pv"));

        tap(chip(), 1);
        // Exit in the panel leaves preview mode and turns the chip off.
        tap(window(R.id.preview_panel_exit_item).findViewById(R.id.preview_panel_exit_item));
        assertEquals(R.drawable.oneres_pokerchip_off, chipImage());
        sent = server.requests().size();
        One.getInstance().sendInteraction("/main");
        pump(0);
        // After exit, an app interaction is dropped again, as it is with tracking off.
        assertEquals(sent, server.requests().size());
    }

    @Test
    public void webViewOpensTheUrlAndGoesBackForwardSharesAndCloses() throws Exception {
        startOne(OneModes.ADMIN_MODE);
        // show() starts WebViewActivity from the application, so the intent is taken from the
        // application's shadow.
        new NotificationViewer("https://www.example.com/offer").show(app);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        WebViewActivity web = controller.get();
        WebView page = (WebView) web.findViewById(R.id.web_view);
        assertEquals("https://www.example.com/offer", shadowOf(page).getLastLoadedUrl());
        // Timer threads before the page loads, so only those the screen starts are counted later.
        int timers = timerThreads();
        // The shadow does not call the client itself, so the page start is reported by hand.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://www.example.com/offer", null);
        assertEquals("Loading…", ((TextView) window(R.id.web_view_title).findViewById(R.id.web_view_title)).getText().toString());
        View back = window(R.id.web_view_btn_back).findViewById(R.id.web_view_btn_back);
        View forward = window(R.id.web_view_btn_forward).findViewById(R.id.web_view_btn_forward);
        // With no history yet, Back is hidden.
        assertEquals(View.GONE, back.getVisibility());

        // A link on the page was followed; the page engine reports the history.
        shadowOf(page).pushEntryToHistory("https://www.example.com/offer");
        page.loadUrl("https://www.example.com/offer/terms");
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://www.example.com/offer/terms", null);
        shadowOf(page).pushEntryToHistory("https://www.example.com/offer/terms");
        // Called directly because the pushed history does not run the screen's update on its own.
        web.updateNavigationButtonsState();
        assertEquals(View.VISIBLE, back.getVisibility());
        // Forward is dimmed to half alpha while there is no page to go forward to.
        assertEquals(0.5f, forward.getAlpha(), 0f);
        tap(back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // After going back, a page lies ahead, so Forward is at full alpha.
        assertEquals(1f, forward.getAlpha(), 0f);
        tap(forward);
        assertEquals(1, shadowOf(page).getGoForwardInvocations());

        shadowOf(web).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(web).getNextStartedActivity();
        // The share chooser wraps a send intent whose text is the current URL.
        assertEquals(page.getUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Back steps through the pages before it closes the screen.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key calls goBack while the history allows it, which makes two calls with the
        // earlier Back tap.
        assertEquals(2, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(web).clickMenuItem(R.id.action_close);
        assertTrue(web.isFinishing());
        // Closed while the pages still load: no progress timer outlives the screen.
        controller.pause().stop().destroy();
        // Waits at most 100 rounds of 20 ms, two seconds, for Timer threads to fall back to the
        // count from before.
        for (int i = 0; i < 100 && timerThreads() > timers; i++) {
            Thread.sleep(20);
        }
        assertEquals(timers, timerThreads());
    }

    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number, and dead threads are not
            // counted.
            count += thread.getName().startsWith("Timer-") && thread.isAlive() ? 1 : 0;
        }
        return count;
    }
}
