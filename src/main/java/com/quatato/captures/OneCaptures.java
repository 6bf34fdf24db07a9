/*
 * Reads the current value of each captured view when an interaction's response arrives, sends the
 * values through the network controller's runtime sender, and hooks submit-time capture onto those
 * views. Sent values are remembered per interaction path, and an element whose value equals the
 * one already sent is dropped from later bundles. A new response clears that memory for its path.
 * Removing an interaction that has captures clears it too, and ejects the hooks that were
 * injected. A nested handler does the same for items that appear in scrollable collections: it
 * gathers their values and sends them after a 500 ms quiet period on the main looper, and it
 * ejects hooks depth-first when items are removed.
 */
package com.quatato.captures;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.quatato.CapturePointsDataSender;
import com.quatato.NetworkController;
import com.quatato.OneInteractionElementsPath;
import com.quatato.OneInternalProvider;
import com.quatato.connectivity.entitys.Captures;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.utils.ElementItem;
import com.quatato.utils.TextUtil;
import com.quatato.utils.QuatatoLogger;
import com.quatato.utils.WidgetTypeResolver;

import java.util.ArrayList;
import java.util.Map;

public class OneCaptures implements CapturePointsDataSender {
    private static final boolean DEBUG = true;
    /**
     * Holds the last value sent per element id, grouped by interaction path;
     * sendCapturePointsBundle consults it before passing anything on.
     */
    private SentDataCache sentDataCache;
    /**
     * The sender that really transmits; it is fetched once, at construction.
     */
    private CapturePointsDataSender realDataSender;

    /**
     * Private, so instances are obtained only through createOneCaptures.
     */
    private OneCaptures() {
        sentDataCache = new SentDataCache();
        realDataSender = NetworkController.getInstance().getRuntimeNetworkController();
    }

    @Override
    public void sendCapturePointsBundle(String interactionPath, ArrayMap<String, String> capturesBundle) {
        // The filter edits the caller's bundle in place. Example: the cache holds {c1:"Anna"} and
        // the bundle is {c1:"Anna", c2:"42"}; only c2 stays and is sent.
        final ArrayMap<String, String> filteredBundle = sentDataCache.filterDataBundle(interactionPath, capturesBundle);
        // An empty bundle after filtering means nothing changed, so neither the cache nor the real
        // sender is touched.
        if (filteredBundle.size() > 0) {
            // The cache records exactly the entries handed to the real sender, so the next
            // identical value is filtered out.
            sentDataCache.addElementsDataBundle(interactionPath, filteredBundle);
            realDataSender.sendCapturePointsBundle(interactionPath, filteredBundle);
        }
    }

    @Override
    public void sendTrackingPointFromCaptureId(String interactionPath, String captureId) {
        // Tracking points skip the sent-data cache and are forwarded unchanged.
        realDataSender.sendTrackingPointFromCaptureId(interactionPath, captureId);
    }

    public static OneCaptures createOneCaptures() {
        return new OneCaptures();
    }

    public void onInteractionResponseReceived(String interactionPath, Captures[] captures,
                                              OneInteractionElementsPath elementsPath) {
        // Clearing first makes every value of the new response count as unsent, even if it equals
        // a value sent earlier.
        sentDataCache.clearCacheForAnInteraction(interactionPath);
        captureDataFromElementItemsMap(interactionPath, captures,
                elementsPath.getPathElementItemMapping(interactionPath));
    }

    /**
     * Buttons are skipped entirely. Each other mapped view has its current data read into one
     * bundle and gets a submit capture, which is injected even when reading fails. A null map does
     * nothing.
     */
    @SuppressWarnings("unchecked")
    public void captureDataFromElementItemsMap(String interactionPath, Captures[] captures,
                                               Map<String, ElementItem> map) {
        if (captures == null || captures.length == 0) return;
        // Created lazily, so no bundle exists when no capture matches a usable view.
        CapturesDataBundle capturesDataBundle = null;

        if (map != null) {
            for (int i = 0; i < captures.length; i++) {
                final Captures capture = captures[i];
                final ElementItem item = map.get(capture.getPath());
                if (item != null && item.getElementView() != null &&
                        !WidgetTypeResolver.isViewButton(item.getElementView())) {
                    if (capturesDataBundle == null) capturesDataBundle = new CapturesDataBundle();
                    try {
                        final String data = CaptureElementDataRetriever.getOnLoadElementData(item.getElementView());
                        capturesDataBundle.dataCaptured(capture.getId(), data);
                    } catch (Exception e) {
                        QuatatoLogger.errorLog("Error whilst data capturing. " + e.getMessage());
                    }
                    BaseOnSubmitCapture.injectCapture(item.getElementView(), capture.getId(), interactionPath, this);
                }
            }
            // containData is false when every read value was null or blank, because dataCaptured
            // drops those.
            if (capturesDataBundle != null && capturesDataBundle.containData()) {
                // Routed through this class's own send, so the sent-data filter applies.
                sendCapturePointsBundle(interactionPath, capturesDataBundle.bundleData);
            }

        }
    }

    public void onInteractionRemovedFromScreen(String interactionPath, Captures[] captures,
                                               OneInteractionElementsPath elementsPath) {
        onInteractionRemovedFromScreenInternal(interactionPath, captures,
                elementsPath.getPathElementItemMapping(interactionPath));
    }

    private void onInteractionRemovedFromScreenInternal(String interactionPath, Captures[] captures,
                                                        Map<String, ElementItem> map) {
        // With no captures, the cache for this path is left as it is.
        if (captures == null || captures.length == 0) return;
        sentDataCache.clearCacheForAnInteraction(interactionPath);
        for (int i = 0; i < captures.length; i++) {
            final Captures capture = captures[i];
            // A null map is tolerated here, and then no view is ejected.
            final ElementItem item = map != null ? map.get(capture.getPath()) : null;
            if (item != null) {
                BaseOnSubmitCapture.ejectCapture(item.getElementView());
            }
        }
    }

    /**
     * Per-interaction memory of sent values, used to suppress resending unchanged data.
     */
    static class SentDataCache {
        /**
         * Maps interaction path to a map of element id to the last value sent.
         */
        private ArrayMap<String, ArrayMap<String, String>> dataCache;

        SentDataCache() {
            dataCache = new ArrayMap<>();
        }

        void addElementsDataBundle(String interactionPath, ArrayMap<String, String> bundle) {
            for (int i = 0, size = bundle.size(); i < size; i++) {
                addElementDataSent(interactionPath, bundle.keyAt(i), bundle.valueAt(i));
            }
        }

        /**
         * Creates the inner map on first use; a later value for the same element id overwrites the
         * earlier one.
         */
        void addElementDataSent(@NonNull String interactionPath, @NonNull String elementId, @NonNull String elementData) {
            ArrayMap<String, String> interactionElements = dataCache.get(interactionPath);
            if (interactionElements == null) {
                interactionElements = new ArrayMap<>();
                dataCache.put(interactionPath, interactionElements);
            }
            interactionElements.put(elementId, elementData);
        }

        /**
         * True only when the exact same string was recorded for this path and id. A changed value,
         * or no record, gives false, so the value is sent again.
         */
        boolean checkDataWasSent(@NonNull String interactionPath, @NonNull String elementId,
                                 @NonNull String newDataCandidate) {
            boolean wasSent = false;
            ArrayMap<String, String> interactionElements = dataCache.get(interactionPath);
            if (interactionElements != null) {
                String sentData = interactionElements.get(elementId);
                if (sentData != null) wasSent = sentData.equals(newDataCandidate);
            }
            return wasSent;
        }

        void clearCacheForAnInteraction(String interactionPath) {
            dataCache.remove(interactionPath);
        }

        // Removes already sent entries from the given bundle in place and returns it
        ArrayMap filterDataBundle(String interactionPath, ArrayMap<String, String> bundle) {
            int bundleActualLength = bundle.size();
            for (int i = 0; i < bundleActualLength; i++) {
                if (checkDataWasSent(interactionPath, bundle.keyAt(i), bundle.valueAt(i))) {
                    // Removing at i shifts later entries down, so both i and the length step back
                    // to re-check the same index. Example: keys [a,b,c] with a already sent; a is
                    // removed, and b, now at index 0, is checked next.
                    bundle.removeAt(i);
                    bundleActualLength--;
                    i--;
                }
            }
            return bundle;
        }
    }

    /**
     * Handles captures for collection items that appear while scrolling. Values are gathered into
     * one reusable bundle and sent in debounced rounds; hooks are ejected when items leave the
     * collection.
     */
    public static class CollectionViewScrollCapturesHandler {
        private String interactionPath;
        /**
         * Static, so the main-looper handler is shared by every instance; sends therefore run on
         * the main thread.
         */
        private static Handler handler = new Handler(Looper.getMainLooper());
        CapturesDataBundle capturesDataBundle;
        private DelayedSendOperation sendOperation;
        CapturePointsDataSender dataSender;
        /**
         * Re-read from the cached response each time an item is added; keeps its previous value
         * when no response is cached.
         */
        Captures[] captures;


        public CollectionViewScrollCapturesHandler(String interactionPath, CapturePointsDataSender dataSender) {
            this.interactionPath = interactionPath;
            this.dataSender = dataSender;
        }

        public void refreshInteractionContextData() {
            BaseResponse response = OneInternalProvider.provideCachedResponseForInteraction(interactionPath);
            if (response != null) {
                captures = response.getCaptures();
            }
        }

        public void handleListItemRemoved(ElementItem collectionElementItem,
                                          ArrayMap<String, ElementItem> elementsPathArray) {
            handleListItemRemovedRecursively(collectionElementItem);
        }

        /**
         * Children are ejected before the item itself, walking the whole subtree.
         */
        private void handleListItemRemovedRecursively(ElementItem listElementItem) {
            if (listElementItem != null) {
                ArrayList<ElementItem> children = listElementItem.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    handleListItemRemovedRecursively(children.get(i));
                }
                BaseOnSubmitCapture.ejectCapture(listElementItem.getElementView());
            }
        }

        /**
         * Only captures lying strictly under the item's path match. Example: for item "list/0",
         * "list/0/name" matches, while "list/01/name" and "list/0" itself do not.
         */
        public void handleListElementAdded(ElementItem listElementItem, ArrayMap<String, ElementItem> elementsPathArray) {
            if (listElementItem != null && elementsPathArray != null) {
                refreshInteractionContextData();
                if (captures != null) {
                    for (int i = 0; i < captures.length; i++) {
                        final Captures capture = captures[i];
                        if (capture.getPath().startsWith(listElementItem.getPath() + "/")) {
                            handleCapture(capture, elementsPathArray);
                        }
                    }
                }
            }
        }

        private void handleCapture(Captures capture, ArrayMap<String, ElementItem> elementsPathArray) {
            ElementItem itemToBeHandled = elementsPathArray.get(capture.getPath());
            if (itemToBeHandled != null) {
                try {
                    final String data = CaptureElementDataRetriever.getOnLoadElementData(itemToBeHandled.getElementView());
                    // Values go into the debounced bundle, not straight to the sender.
                    submitCapturedData(capture.getId(), data);
                } catch (Exception e) {
                    QuatatoLogger.errorLog("Error whilst data capturing. " + e.getMessage());
                }
                // The hook reports to the dataSender given to the constructor.
                BaseOnSubmitCapture.injectCapture(itemToBeHandled.getElementView(), capture.getId(), interactionPath, dataSender);
            }
        }

        /**
         * Debounce: each call cancels the pending send and reposts it 500 ms later. Example: items
         * captured at 0, 200 and 400 ms produce one send at 900 ms holding all three.
         */
        private void submitCapturedData(String elementId, String data) {
            if (sendOperation == null) sendOperation = new DelayedSendOperation();
            if (capturesDataBundle == null) {
                capturesDataBundle = new CapturesDataBundle();
            }
            // Once a round has been sent, the bundle is emptied before new data is added, so
            // earlier values are not sent again.
            if (capturesDataBundle.isSent()) {
                capturesDataBundle.recycle();
            }
            capturesDataBundle.dataCaptured(elementId, data);
            handler.removeCallbacks(sendOperation);
            handler.postDelayed(sendOperation, DelayedSendOperation.CAPTURE_DATA_ACCUMULATION_ROUND_TIME);
        }

        /**
         * Non-static, so it can read the handler's interactionPath, bundle and sender.
         */
        private class DelayedSendOperation implements Runnable {
            private static final long CAPTURE_DATA_ACCUMULATION_ROUND_TIME = 500L;

            @Override
            public void run() {
                dataSender.sendCapturePointsBundle(interactionPath,
                        capturesDataBundle.bundleData);
                // Marking the bundle sent makes the next capture start a fresh round.
                capturesDataBundle.setDataSent();
            }
        }

    }

    /**
     * Mutable map of element id to captured value, plus a flag recording whether it has been sent.
     */
    private static class CapturesDataBundle {
        private ArrayMap<String, String> bundleData;
        private boolean sent;

        CapturesDataBundle() {
            bundleData = new ArrayMap<>();
        }

        /**
         * Null or whitespace-only data is ignored; other data is stored trimmed, and the same id
         * overwrites. Example: "  Bob " is stored as "Bob".
         */
        void dataCaptured(String elementId, String data) {
            if (data != null && !TextUtil.isEmpty(data.trim())) {
                QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL,
                        "Data captured: element " + elementId + " data " + data);
                bundleData.put(elementId, data.trim());
            }
        }

        /**
         * Empties the map and clears the flag, so the object can be reused for the next round.
         */
        void recycle() {
            bundleData.clear();
            sent = false;
        }

        public boolean isSent() {
            return sent;
        }

        public void setDataSent() {
            sent = true;
        }

        boolean containData() {
            return bundleData.size() > 0;
        }
    }
}
