package com.quatato;

import java.util.HashMap;

/**
 * Sends the interaction request of an interaction that appeared on screen.
 */
public interface InteractionContextLoader {
    void sendInteractionRequest(String interactionPath, HashMap<String, String> properties);
}
