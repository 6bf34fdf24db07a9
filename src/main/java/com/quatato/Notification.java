/*
 * Base of the in-app notifications. Subclasses fill the fields from an optimization; prepare()
 * then picks an image URL from the responses and fetches it on a new thread through the runtime
 * API, using NetworkController's connection parameters, and hands the stream to the subclass's
 * decodeImageStream. The outcome reaches the OnNotificationReadyListener on that worker thread,
 * unless cancel() came first. The listener must be set before the worker reads it near the end of
 * its run, otherwise the result is dropped.
 */
package com.quatato;

import android.support.annotation.WorkerThread;

import com.quatato.connectivity.GenericNetworkResponse;
import com.quatato.connectivity.TransportImplFactory;
import com.quatato.utils.QuatatoLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * An optimization to show in the app. prepare() loads its image off the main thread and reports
 * to the listener whether it can be shown.
 */
abstract class Notification extends OptimizationBase
        implements OnOptimizationActionsListener, OptimizationResponseSender {

    enum TYPE {MINI_NOTIFICATION, FULL}

    interface OnNotificationReadyListener {
        @WorkerThread
        void onNotificationReady(Notification notification);

        @WorkerThread
        void onNotificationFailed(Notification notification);
    }

    String contextInteraction;
    /**
     * volatile because cancel() may be called on a different thread from the worker that checks
     * the flag.
     */
    volatile boolean isCancelled;
    boolean dependenceOnScreen = true;
    List<OptimizationResponse> responses;
    String message;
    String textColor;
    String backgroundColor;
    int textSize;
    long presentationTime;
    private OnNotificationReadyListener onNotificationReadyListener;

    abstract TYPE getType();

    abstract boolean decodeImageStream(InputStream inputStream);

    String getContextInteraction() {
        return contextInteraction;
    }

    /**
     * True when the notification may only show while its interaction is on screen.
     */
    boolean isDependenceOnScreen() {
        return dependenceOnScreen;
    }

    void setOnNotificationReadyListener(OnNotificationReadyListener listener) {
        this.onNotificationReadyListener = listener;
    }

    void cancel() {
        isCancelled = true;
    }

    /**
     * The image of the positive response, else the first image given.
     */
    String getImageUrl() {
        // A URL is taken if it is the first non-blank one, or if its response is POSITIVE:
        // NEGATIVE with a.png followed by POSITIVE with b.png gives b.png, and a later POSITIVE
        // replaces an earlier one.
        String imageUrl = null;
        if (responses != null) {
            for (OptimizationResponse response : responses) {
                String url = response.getImageUrl();
                if (url != null && !url.trim().isEmpty()
                        && (imageUrl == null || OptimizationResponse.SENTIMENT.POSITIVE.equals(response.getSentiment()))) {
                    imageUrl = url;
                }
            }
        }
        return imageUrl;
    }

    /**
     * Loads and decodes the image on a worker thread. A full notification is only its image, so
     * without one it fails; a mini one shows its text alone.
     */
    void prepare() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ready = false;
                String imageUrl = getImageUrl();
                if (imageUrl == null) {
                    // Without an image, a mini notification is ready and a full one fails.
                    ready = getType() != TYPE.FULL;
                } else {
                    try {
                        NetworkController.ConnectionParameters parameters = NetworkController.getInstance().connectionParameters;
                        GenericNetworkResponse response = TransportImplFactory.getRuntimeServiceApi(parameters.getHostName(),
                                parameters.getApiKey(), parameters.getSharedSecret()).getOptimizationImageInputStream(imageUrl);
                        // An unsuccessful response leaves ready false, so the listener is told
                        // onNotificationFailed.
                        if (response.isSuccessful()) {
                            InputStream inputStream = response.getBodyAsStream();
                            try {
                                ready = decodeImageStream(inputStream);
                            } finally {
                                // The stream is closed even when decoding throws, and an
                                // IOException from close is caught below.
                                inputStream.close();
                            }
                        }
                    } catch (IOException | RuntimeException e) {
                        QuatatoLogger.errorLog("Failed to load the optimization image " + imageUrl + ": " + e);
                    }
                }
                // Read once into a local, so the checks and the call below all use the same
                // listener.
                OnNotificationReadyListener listener = onNotificationReadyListener;
                // A cancelled notification reports nothing, neither ready nor failed.
                if (listener == null || isCancelled) {
                    return;
                }
                if (ready) {
                    listener.onNotificationReady(Notification.this);
                } else {
                    QuatatoLogger.errorLog("Optimization for " + contextInteraction + " could not be prepared");
                    listener.onNotificationFailed(Notification.this);
                }
            }
        }).start();
    }
}
