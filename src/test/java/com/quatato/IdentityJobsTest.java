/*
 * Runs One in user mode against the test server set up by JobTestSupport. pump(n) waits until the
 * server has n requests, and the first of them gives One its tid. The tests check how the one-tid
 * parameter is added to or replaced in URLs, and how the whitelist, blacklist and disable flags
 * gate that. They also check that identity sync opens a browser intent only once a tid and a
 * network exist, and that clearing the profile leads to a new tid while the stored location keeps
 * going out in deviceInfo. A last test checks that a log level passes only its own messages.
 */
package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.quatato.aspects.api.BaseUrlCallHandler;
import com.quatato.stubserver.StubServer;
import com.quatato.utils.QuatatoLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Jobs U8, U9 and U14: the tid passed on to links and the browser, and the visitor's profile and
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityJobsTest extends JobTestSupport {

    @Test
    public void linksGetTheTidAsTheListsAndTheDisableFlagAllow() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        // Before pump no tid is known, so the URI comes back unchanged.
        assertEquals("https://a.org/p", one.getUriWithOneTid(Uri.parse("https://a.org/p")).toString());
        pump(1);
        String tid = one.getTid();
        // The parameter goes after the existing query.
        assertEquals("https://a.org/p?x=1&one-tid=" + tid, one.getUriWithOneTid(Uri.parse("https://a.org/p?x=1")).toString());
        // An existing one-tid is replaced in place and keeps its position before x=1.
        assertEquals("https://a.org/p?one-tid=" + tid + "&x=1",
                one.getUriWithOneTid(Uri.parse("https://a.org/p?one-tid=old&x=1")).toString());
        assertEquals(new URL("https://a.org/p?one-tid=" + tid), one.getURLWithOneTid(new URL("https://a.org/p")));

        // Only hosts matching the whitelist pattern get the tid for identity transfer; a.org does
        // not match and stays unchanged.
        one.whitelistIdentityTransferLinks(list("https://*.example.com/*"));
        assertEquals("https://shop.example.com/p?one-tid=" + tid,
                one.getUriForIdentityTransfer(Uri.parse("https://shop.example.com/p")).toString());
        assertEquals("https://a.org/p", one.getUriForIdentityTransfer(Uri.parse("https://a.org/p")).toString());
        // A host that matches both lists is left unchanged, so the blacklist wins.
        one.blacklistIdentityTransferLinks(list("*shop*"));
        assertEquals("https://shop.example.com/p", one.getUriForIdentityTransfer(Uri.parse("https://shop.example.com/p")).toString());

        one.disableAutomaticOutboundLinkTracking(true);
        // Turning off automatic outbound link tracking still lets BaseUrlCallHandler add the tid;
        // only disabling identity transfer stops it.
        assertEquals("https://a.org/p?one-tid=" + tid, new BaseUrlCallHandler().handleUrlCall(app, "https://a.org/p"));
        one.disableIdentityTransfer(true);
        assertEquals("https://a.org/p", new BaseUrlCallHandler().handleUrlCall(app, "https://a.org/p"));
    }

    @Test
    public void identitySyncOpensTheSyncUrlWithTheTidOnceOneIsKnown() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        one.identitySync(new URL("https://sync.example.com/s"));
        // With no tid yet, nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        pump(1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals("https://sync.example.com/s?one-tid=" + one.getTid(), intent.getDataString());

        // The form with no argument opens the server's own identity-sync URL.
        one.identitySync();
        assertEquals(server.url() + "/one/rt/identity-sync?one-tid=" + one.getTid(),
                shadowOf(app).getNextStartedActivity().getDataString());

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, identitySync starts nothing.
        shadowOf(manager).setActiveNetworkInfo(null);
        one.identitySync();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clearedProfileGetsANewTidAndLaterRequestsCarryTheLocation() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        String oldTid = one.getTid();
        Location location = new Location("gps");
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        location.setAccuracy(12f);
        // A fixed time, so locLastUpdated can be compared exactly.
        location.setTime(1700000000000L);
        one.updateLocation(location);
        // A null location does not clear the stored one: the later request still carries the
        // values set above.
        one.updateLocation(null);
        one.clearUserProfile();
        assertEquals("", one.getTid());
        one.sendInteraction("/main");
        // Two requests: the first answered one, then /main. The /main request, at index 1, has no
        // tid in its query, and the new tid One holds afterwards matches the one recorded for it.
        pump(2);

        StubServer.Received interaction = server.requests().get(1);
        assertFalse(interaction.query.containsKey("tid"));
        assertNotEquals(oldTid, one.getTid());
        assertEquals(interaction.tid, one.getTid());
        JsonObject deviceInfo = interaction.body.getAsJsonObject().getAsJsonObject("deviceInfo");
        assertEquals(52.5, deviceInfo.get("locLatitude").getAsDouble(), 0);
        assertEquals(13.4, deviceInfo.get("locLongitude").getAsDouble(), 0);
        assertEquals(1700000000000L, deviceInfo.get("locLastUpdated").getAsLong());
    }

    @Test
    public void logLevelLetsOnlyItsOwnMessagesThrough() {
        One one = One.getInstance(app);
        try {
            one.setLogLevel(OneLogLevel.WEB_SERVICE);
            assertTrue(QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, "web service"));
            assertFalse(QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "framework"));
        } finally {
            // Reset in finally, so the level goes back to NONE even if an assertion fails. At NONE
            // even web service messages are dropped.
            one.setLogLevel(OneLogLevel.NONE);
        }
        assertFalse(QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, "web service"));
    }

    /**
     * A mutable ArrayList with one entry, since the list methods take ArrayList.
     */
    private static ArrayList<String> list(String entry) {
        return new ArrayList<>(Collections.singletonList(entry));
    }
}
