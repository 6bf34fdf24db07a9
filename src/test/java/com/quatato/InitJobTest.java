/*
 * Checks One.init against the test server: a valid call initializes One and sends exactly one
 * POST, carrying the install interaction. A bad touchpoint leaves One uninitialized, and a null
 * mode falls back to user mode.
 */
package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitJobTest extends JobTestSupport {

    @Test
    public void validInitStartsTheSdkAndSendsTheInstallInteractionOnce() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        assertTrue(one.isInitialized());
        pump(1);
        assertEquals(1, received("POST").size());
        assertTrue(received("POST").get(0).body.toString().contains("/one-appInstall"));
    }

    @Test
    public void invalidTouchpointLeavesTheSdkOff() {
        One one = One.getInstance(app);
        // This touchpoint differs from the valid one only by "/" in place of ".".
        one.init(server.siteKey, "com.quatato/example", server.apiKey, server.sharedSecret, server.userId,
                OneModes.USER_MODE, server.url());
        assertFalse(one.isInitialized());
    }

    @Test
    public void missingModeFallsBackToUserMode() {
        One one = One.getInstance(app);
        one.init(server.siteKey, "com.quatato.example", server.apiKey, server.sharedSecret, server.userId,
                null, server.url());
        assertTrue(one.isInitialized());
        assertEquals(OneModes.USER_MODE, one.getOneMode());
    }
}
