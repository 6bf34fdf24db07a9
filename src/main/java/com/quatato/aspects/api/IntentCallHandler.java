package com.quatato.aspects.api;

import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Common interface of intent handler
 */
public interface IntentCallHandler {
    /**
     * Process an intent.
     *
     * @return intent processed.
     */
    @NonNull
    Intent handleIntentCall();
}
