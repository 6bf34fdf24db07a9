/*
 * These tests cover Validator's static checks on strings and maps with concrete inputs, showing
 * what is accepted, how it is rewritten, and what returns null or false.
 */
package com.quatato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void touchpointUriGetsAndroidSchemeAndRejectsSeparators() {
        assertEquals("android://shop", Validator.getValidTouchpointUri("shop"));
        assertEquals("app://shop", Validator.getValidTouchpointUri("app://shop"));
        // A colon outside a scheme, a slash after the scheme, a lone # and a blank string are each
        // expected to give null.
        assertNull(Validator.getValidTouchpointUri("shop:1"));
        assertNull(Validator.getValidTouchpointUri("app://shop/main"));
        assertNull(Validator.getValidTouchpointUri("#"));
        assertNull(Validator.getValidTouchpointUri(" "));
    }

    @Test
    public void hostnameKeepsItsSchemeOrGetsHttps() {
        assertEquals("http://127.0.0.1:8080", Validator.getValidHostname("http://127.0.0.1:8080"));
        assertEquals("https://myhost.com", Validator.getValidHostname("my host.com"));
        assertNull(Validator.getValidHostname(""));
    }

    @Test
    public void interactionPathIsTrimmedCheckedAndTruncated() {
        assertEquals("/login", Validator.getValidInteractionPath(" /login "));
        assertEquals("/", Validator.getValidInteractionPath("/"));
        assertEquals("android://tp/login", Validator.getValidInteractionPath("android://tp/login"));
        // A path must start with / or be a full touchpoint URI. "abc" is neither, and "/a b" holds
        // a space.
        assertNull(Validator.getValidInteractionPath("abc"));
        assertNull(Validator.getValidInteractionPath("/a b"));
        // A slash plus 2100 characters, 2101 in all, is expected to be cut to 2000.
        StringBuilder longPath = new StringBuilder("/");
        for (int i = 0; i < 2100; i++) {
            longPath.append('x');
        }
        assertEquals(2000, Validator.getValidInteractionPath(longPath.toString()).length());
    }

    @Test
    public void propertiesMapLosesBlankKeysAndNeedsOneLeft() {
        HashMap<String, String> properties = new HashMap<>();
        // Blank and null keys are expected to be removed from the map in place, leaving only
        // color, so the size is 1.
        properties.put(" ", "dropped");
        properties.put(null, "dropped");
        properties.put("color", "red");
        assertTrue(Validator.validatePropertiesMap(properties));
        assertEquals(1, properties.size());

        HashMap<String, String> blankOnly = new HashMap<>();
        blankOnly.put("", "x");
        // A map left empty after the cleanup fails, and so does null.
        assertFalse(Validator.validatePropertiesMap(blankOnly));
        assertFalse(Validator.validatePropertiesMap(null));
    }
}
