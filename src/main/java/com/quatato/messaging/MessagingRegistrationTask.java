/*
 * Fetches a push-messaging token with delayed retries on the main thread. run schedules the first
 * attempt two seconds later; each attempt asks the factory for a loader, and the loader reports
 * back through onTokenLoaded. A non-null token goes to onRegistrationSuccess, a null token
 * schedules another attempt, and after three null results onRegistrationFailure is called. cancel
 * drops pending attempts, marks the task cancelled and reports failure at once. If the factory
 * returns no loader, nothing further is scheduled and neither callback is called.
 */
package com.quatato.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatato.utils.QuatatoLogger;

import java.util.Locale;

class MessagingRegistrationTask implements AsyncTokenLoader.Receiver {
    private static final long NEXT_REGISTRATION_ATTEMPT_DELAY_MILLIS = 2000;
    private static final long REGISTRATION_ATTEMPTS_MAX_COUNT = 3;
    private int attemptsCnt = 0;
    private final TokenLoaderCreator tokenLoaderFactory;
    private final Handler handler;
    private final MessagingRegistrationCallback callback;
    private boolean cancelled;
    private final String gcmSenderId;
    private final Context context;

    interface MessagingRegistrationCallback {
        void onRegistrationFailure();

        void onRegistrationSuccess(@NonNull String token);
    }

    public MessagingRegistrationTask(@NonNull MessagingRegistrationCallback callback, @NonNull Context context, @Nullable String gcmSenderId) {
        tokenLoaderFactory = new TokenLoaderFactory();
        // Bound to the main looper, so every delayed attempt runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        cancelled = false;
        this.gcmSenderId = gcmSenderId;
        this.callback = callback;
        this.context = context;
    }

    void run() {
        postRegistrationTask();
    }

    void cancel() {
        // A null token removes every pending callback and message on this handler, including a
        // scheduled attempt.
        handler.removeCallbacksAndMessages(null);
        cancelled = true;
        callback.onRegistrationFailure();
    }

    private void registerForMessaging() {
        AsyncTokenLoader tokenLoader = tokenLoaderFactory.createTokenLoader(context, gcmSenderId);
        if (tokenLoader == null) {
            QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL, "Cloud messaging is not available.");
        } else {
            tokenLoader.loadTokenTo(this);
        }
    }

    @Override
    public void onTokenLoaded(@Nullable String token) {
        // A load finishing after cancel is ignored, since cancel has already reported failure.
        if (cancelled) return;
        // Counts finished loads. Example: null on attempts 1 and 2 schedules retries; the third
        // null makes the count 3, which meets the limit of 3 and reports failure.
        attemptsCnt++;
        QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL,
                String.format(Locale.US, "Registration attempt # %d token: %s", attemptsCnt, token));

        if (token != null) {
            callback.onRegistrationSuccess(token);
        } else if (attemptsCnt >= REGISTRATION_ATTEMPTS_MAX_COUNT) {
            QuatatoLogger.errorLog(String.format(Locale.US,
                    "Failed to register for cloud messaging after %d attempts",
                    REGISTRATION_ATTEMPTS_MAX_COUNT));
            callback.onRegistrationFailure();
        } else {
            postRegistrationTask();
        }
    }

    private void postRegistrationTask() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the attempt if cancel ran after this was posted but before it fired.
                if (!cancelled) MessagingRegistrationTask.this.registerForMessaging();
            }
        }, NEXT_REGISTRATION_ATTEMPT_DELAY_MILLIS);
    }
}
