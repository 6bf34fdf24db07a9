/*
 * Each test starts One in user mode and pumps until the first request is answered, so a tid is
 * known. It then drives outbound links, deep links, push tokens or push broadcasts, and reads what
 * the test server recorded. The properties helper flattens a request's key/value array into one
 * JsonObject for lookup.
 */
package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quatato.aspects.api.BaseUrlCallHandler;
import com.quatato.aspects.api.IntentCallHandlerFactory;
import com.quatato.example.ExampleActivity;
import com.quatato.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs U10-U13: outbound links, deep links, the push token and push messages, against the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkAndPushJobsTest extends JobTestSupport {

    /**
     * The touchpoint as a URI. Click and push events are reported under it with "one-click" or
     * "one-pushNotification" added.
     */
    private static final String BASE = "android://com.quatato.example/";

    @Test
    public void outboundLinksAreSentAsOneClickAndTheWovenHandlersAddTheTid() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        String tid = one.getTid();
        one.sendInteractionForOutboundLink(new URL("https://shop.example.com/cart?item=42"));
        one.sendInteractionForOutboundLink(Uri.parse("mailto:ann@example.com"));
        // The woven handler returns the intent it opens, with the tid added after the existing
        // query.
        Intent opened = IntentCallHandlerFactory.createIntentCallHandler(app,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/loans?rate=low"))).handleIntentCall();
        one.disableAutomaticOutboundLinkTracking(true);
        // With tracking off, this intent is not reported; tracking is turned back on before the
        // next call.
        IntentCallHandlerFactory.createIntentCallHandler(app,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/untracked"))).handleIntentCall();
        one.disableAutomaticOutboundLinkTracking(false);
        assertEquals("http://www.example.com/a?one-tid=" + tid,
                new BaseUrlCallHandler().handleUrlCall(app, "http://www.example.com/a"));
        // Four requests are the first one plus three clicks, so neither the mailto link nor the
        // untracked intent produced a request.
        pump(4);

        List<StubServer.Received> clicks = received("POST").subList(1, 4);
        assertEquals(4, server.requests().size());
        assertEquals("https://www.example.com/loans?rate=low&one-tid=" + tid, opened.getDataString());
        JsonObject first = properties(clicks.get(0));
        assertEquals(BASE + "one-click", clicks.get(0).body.getAsJsonObject().get("uri").getAsString());
        // A click carries the full URL, its path and host, and each query parameter as its own
        // property.
        assertEquals("https://shop.example.com/cart?item=42", first.get("one-url").getAsString());
        assertEquals("/cart", first.get("one-path").getAsString());
        assertEquals("shop.example.com", first.get("one-host").getAsString());
        assertEquals("42", first.get("item").getAsString());
        assertEquals("low", properties(clicks.get(1)).get("rate").getAsString());
        assertEquals("http://www.example.com/a", properties(clicks.get(2)).get("one-url").getAsString());
    }

    @Test
    public void deepLinksSendTheirQueryAndTidAsBaseTouchpointProperties() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        one.handleURL(null);
        // A deep link's own one-tid is passed on as a property, beside its query parameters.
        one.handleURL("quatato-example://offer?campaign=spring&one-tid=web-visitor-1");
        Robolectric.buildActivity(ExampleActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("quatato-example://open?source=mail"))).setup();
        // An opaque URI, as a dialer or mail target is started with, has no parameters to send.
        Robolectric.buildActivity(ExampleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+15550100"))).setup();
        one.handleURL("mailto:help@shop.example");
        pump(4);

        // The deep links' PUTs (the screen's captured values may be PUT beside them).
        List<StubServer.Received> puts = new ArrayList<>();
        for (StubServer.Received put : received("PUT")) {
            // Only PUTs that carry a properties array come from deep links.
            if (put.body.getAsJsonObject().has("properties")) {
                puts.add(put);
            }
        }
        assertEquals(BASE, puts.get(0).body.getAsJsonObject().get("uri").getAsString());
        assertEquals("web-visitor-1", properties(puts.get(0)).get("one-tid").getAsString());
        assertEquals("spring", properties(puts.get(0)).get("campaign").getAsString());
        assertEquals("mail", properties(puts.get(1)).get("source").getAsString());
        assertEquals(2, puts.size());
    }

    @Test
    public void pushTokenIsSentWhenEnabledBeforeInitAndAgainFromTheSavedFlag() throws Exception {
        One one = One.getInstance(app);
        // Enabled before init with a sender id. pump(2) waits for the first request and the token.
        one.enablePushNotifications(true, "1234567");
        startOne(OneModes.USER_MODE);
        pump(2);
        String token = server.visitor(one.getTid()).get("pushToken").getAsString();
        assertEquals(token, one.getPushToken());
        // The empty token sends nothing; the manual one makes the third request and replaces the
        // stored token.
        one.sendPushToken("");
        one.sendPushToken("manual-token");
        pump(3);
        assertEquals(3, server.requests().size());
        assertEquals("manual-token", one.getPushToken());

        // The next start of the app: the saved flag registers again and sends the token.
        server.shutdown();
        // startServer also clears the SDK singletons, so this is a fresh One that has only its
        // saved state.
        startServer();
        one = startOne(OneModes.USER_MODE);
        pump(1);
        List<StubServer.Received> puts = received("PUT");
        // The first PUT of the new start already carries the old token in deviceInfo.
        assertEquals(token, puts.get(0).body.getAsJsonObject().getAsJsonObject("deviceInfo").get("pushToken").getAsString());
        assertEquals(token, one.getPushToken());
    }

    @Test
    public void pushMessageShowsANotificationWhoseTapReportsAndOpensTheTarget() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        one.enablePushNotifications(true);
        pump(2);
        // A messaging broadcast with the SDK's extras. Each of the two messages shows its own
        // notification.
        app.sendBroadcast(new Intent("com.google.firebase.MESSAGING_EVENT").addCategory(app.getPackageName())
                .putExtra("one-message", "Your loan offer is ready").putExtra("one-positiveCode", "push-yes")
                .putExtra("one-neutralCode", "push-seen").putExtra("one-targetUrl", "https://www.example.com/loans"));
        pump(3);
        app.sendBroadcast(new Intent("com.google.firebase.MESSAGING_EVENT").addCategory(app.getPackageName())
                .putExtra("one-message", "Your order shipped").putExtra("one-positiveCode", "ship-yes")
                .putExtra("one-neutralCode", "ship-seen").putExtra("one-targetUrl", "https://www.example.com/orders"));
        pump(4);
        ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, notifications.size());
        android.app.Notification shown = notifications.getAllNotifications().get(0);
        // The order of getAllNotifications is not relied on: the loan notification is picked by
        // its text.
        if (!"Your loan offer is ready".equals(shown.extras.getString(android.app.Notification.EXTRA_TEXT))) {
            shown = notifications.getAllNotifications().get(1);
        }
        assertEquals("Your loan offer is ready", shown.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals("Quatato example", shown.extras.getString(android.app.Notification.EXTRA_TITLE));

        // The older notification is tapped: its own message is reported and opened.
        shown.contentIntent.send();
        pump(5);
        assertEquals(1, notifications.size());
        assertEquals("https://www.example.com/loans", shadowOf(app).getNextStartedActivity().getDataString());
        // Both neutral codes are recorded, in arrival order, before the positive code of the
        // tapped message.
        assertEquals("[{\"uri\":\"" + BASE + "one-pushNotification\",\"code\":\"push-seen\"},"
                        + "{\"uri\":\"" + BASE + "one-pushNotification\",\"code\":\"ship-seen\"},"
                        + "{\"uri\":\"" + BASE + "one-pushNotification\",\"code\":\"push-yes\"}]",
                server.visitor(one.getTid()).get("responseCodes").toString());
    }

    /** The properties of a request as {key: value}. */
    private static JsonObject properties(StubServer.Received request) {
        JsonObject properties = new JsonObject();
        for (JsonElement property : request.body.getAsJsonObject().getAsJsonArray("properties")) {
            // JsonObject.add replaces an earlier value, so for a repeated key the last value is
            // kept.
            properties.add(property.getAsJsonObject().get("key").getAsString(), property.getAsJsonObject().get("value"));
        }
        return properties;
    }
}
