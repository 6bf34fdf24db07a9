package com.quatato.aspects.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.quatato.One;
import com.quatato.OneInternalProvider;
import com.quatato.utils.QuatatoLogger;

/**
 * Factory of {@link IntentCallHandler}
 * Works with the following uri schemes:
 * <ul>
 * <li>{@code "http"}</li>
 * <li>{@code "https"}</li>
 * </ul>
 */
public class IntentCallHandlerFactory {

    /**
     * equals is case-sensitive, so only lower-case "http" and "https" select WebUrlIntentHandler.
     */
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";

    /**
     * Provides reference to concrete implementation of handler, according to type of intent's Uri.
     * <p/>
     * Varies depending on states returned by
     * {@link OneInternalProvider#provideDisableAutomaticOutboundLinkTracking()}
     * and {@link OneInternalProvider#provideDisableIdentityTransferState()}
     * <p/>
     * All intents with a Uri are sent outbound tracking interaction.
     * <p/>
     * If uri using a http or https scheme:
     * intent Uri is processed by {@link One#getUriForIdentityTransfer(Uri)}
     * If Uri not http or https sent interaction and return the intent without modification.
     *
     *
     * @param context context of the component that want to open intent.
     * @param intent Intent to process
     * @return intent handler for add identity transferring to provided intent.
     */
    @NonNull
    public static IntentCallHandler createIntentCallHandler(@NonNull Context context, @NonNull Intent intent) {
        Uri intentData = intent.getData();
        // With no data uri there is nothing to track or rewrite, so the intent passes through.
        if (intentData == null) {
            return new NullUriIntentHandler(context, intent);
        }
        String scheme = intentData.getScheme();
        if (SCHEME_HTTP.equals(scheme) || SCHEME_HTTPS.equals(scheme)) {
            return new WebUrlIntentHandler(context, intent);
        }
        // Any other scheme, or a relative uri whose scheme is null, gets tracking only.
        return new BaseUriCallHandler(context, intent);
    }

    /**
     * Base intent handler (pattern)
     * Send an interaction for the intent before (if automatic outbound link tracking is not disabled).
     */
    protected static abstract class AbstractIntentHandler implements IntentCallHandler {
        protected Context context;
        /**
         * Handlers return this same instance unless identity transfer makes a copy.
         */
        protected Intent intent;

        AbstractIntentHandler(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        /**
         * Does nothing before One exists, when automatic tracking is disabled, or when getInstance
         * returns null.
         */
        void sendInteractionForOutboundLink(@NonNull Uri intentUri) {
            if (!OneInternalProvider.oneExists()) {
                QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL,
                        "Can't process an intent due to One has not been initialized yet");
                return;
            }
            if (!OneInternalProvider.provideDisableAutomaticOutboundLinkTracking()) {
                One one = One.getInstance(context);
                if (one != null) {
                    one.sendInteractionForOutboundLink(intentUri);
                }
            }
        }
    }

    /**
     * Base intent handler with http(s) url processing check
     * Process an intent by including its Uri into new intent for identity transferring (if identity transferring is not disabled).
     */
    public static class WebUrlIntentHandler extends AbstractIntentHandler {

        WebUrlIntentHandler(Context context, Intent intent) {
            super(context, intent);
        }

        /**
         * Process an intent.
         * <p/>
         * Sends an interaction and returns another intent with Uri for identity transferring (if identity transferring is not disabled)
         *
         * @return intent processed.
         */
        @NonNull
        @Override
        public Intent handleIntentCall() {
            // Before One exists, the intent is returned untouched and no interaction is sent.
            if (!OneInternalProvider.oneExists()) {
                QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL,
                        "Can't process an intent due to One has not been initialized yet");
                return intent;
            }
            Uri intentUri = intent.getData();
            // Data is read again at call time rather than at creation. If it is null, the intent
            // is returned unchanged.
            if (intentUri == null) {
                return intent;
            }
            // Tracking uses the original uri, before identity transfer replaces it.
            sendInteractionForOutboundLink(intentUri);
            if (!OneInternalProvider.provideDisableIdentityTransferState()) {
                // The copy keeps the caller's intent unmodified. If getInstance returns null, the
                // copy is still returned with its original data.
                Intent newIntent = new Intent(intent);
                One one = One.getInstance(context);
                if (one != null) {
                    Uri uriForIdentityTransfer = one.getUriForIdentityTransfer(intentUri);
                    newIntent.setData(uriForIdentityTransfer);
                }
                return newIntent;
            }
            return intent;
        }
    }

    /**
     * Base intent handler with no url processing
     * Send an interaction for the intent before (if automatic outbound link tracking is not disabled).
     */
    public static class BaseUriCallHandler extends AbstractIntentHandler {

        BaseUriCallHandler(Context context, Intent intent) {
            super(context, intent);
        }

        /**
         * Process an intent.
         * <p/>
         * Sends an interaction for the intent
         *
         * @return intent processed.
         */
        @NonNull
        @Override
        public Intent handleIntentCall() {
            // The initialization check is left to sendInteractionForOutboundLink.
            Uri intentUri = intent.getData();
            if (intentUri == null) {
                return intent;
            }
            sendInteractionForOutboundLink(intentUri);
            return intent;
        }
    }

    /**
     * Intent handler without handling.
     * Just return intent as is.
     */
    public static class NullUriIntentHandler extends AbstractIntentHandler {

        NullUriIntentHandler(Context context, Intent intent) {
            super(context, intent);
        }

        /**
         * Process an intent.
         * <p/>
         * Just return an intent as is.
         *
         * @return intent processed.
         */
        @NonNull
        @Override
        public Intent handleIntentCall() {
            return intent;
        }
    }
}
