/*
 * Keeps per-view capture metadata in one ViewMetaInformation object stored in the view's keyed
 * tag. That object holds a capturing flag with its capture, a tracking flag with its listener, and
 * a RecyclerView elements handler. Each setter reads the tag, creates the object if it is absent,
 * changes only its own fields and writes the object back, so all three kinds of data share one
 * object. Getters return false or null when the view is null, untagged, or tagged with another
 * type, and they log the failed cast instead of throwing. Every method uses the single key set
 * through setMetaTagKey.
 */
package com.quatato.captures;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quatato.highlight.listeners.OneBaseListener;
import com.quatato.scrollhandlers.RecyclerViewElementsHandler;
import com.quatato.utils.QuatatoLogger;

public class ViewMetaInformationHelper {
    /**
     * Shared tag key for every method here; set it before any tag is read or written, because data
     * stored under one key is not seen under another.
     */
    private static int META_TAG_KEY = 0;
    public static void setMetaTagKey(int tag){
        META_TAG_KEY = tag;
    }
    /**
     * Sets the capturing flag and the capture together, leaving the tracking and handler fields on
     * the same object unchanged.
     */
    public static void setCaptureInjected(View relatedElement, boolean isInjected, BaseOnSubmitCapture baseOnSubmitCapture){
        if(relatedElement != null) {
            Object taggedObject = relatedElement.getTag(META_TAG_KEY);
            ViewMetaInformation metaInfo;
            // An untagged view gets a fresh object whose flags are false and whose references are
            // null.
            if(taggedObject == null)
                metaInfo = new ViewMetaInformation();
            else {
                try {
                    metaInfo = (ViewMetaInformation)taggedObject;
                }
                catch (ClassCastException _e){
                    QuatatoLogger.errorLog("Error while trying to obtain view meta information: "
                            +taggedObject.getClass().getName() + " can't be casted to "+ViewMetaInformation.class.getSimpleName());
                    return;
                }
            }
            metaInfo.setCapturingEnabled(isInjected);
            metaInfo.setBaseOnSubmitCapture(baseOnSubmitCapture);
            // The write only matters for a newly created object, since an existing one was already
            // changed in place.
            relatedElement.setTag(META_TAG_KEY, metaInfo);
        }
    }

    /**
     * Returns false for a null view, an empty tag, or a tag of another type; in the last case the
     * cast failure is logged.
     */
    public static boolean isCaptureInjected(View v){
        boolean isInjected = false;
        if(v != null) {
            Object taggedObject = v.getTag(META_TAG_KEY);
            if(taggedObject != null){
                try {
                    ViewMetaInformation viewMetaInformation = (ViewMetaInformation) taggedObject;
                    isInjected = viewMetaInformation.isCapturingEnabled();
                }
                catch (ClassCastException _e){
                    QuatatoLogger.errorLog("Error while trying to obtain view meta information: "
                            +taggedObject.getClass().getName() + " can't be casted to "+ViewMetaInformation.class.getSimpleName());
                }
            }
        }
        return isInjected;
    }

    /**
     * Reads the tracking flag written by setTrackingEnabled, which is independent of the capturing
     * flag.
     */
    public static boolean isTrackingEnabled(View v){
        boolean trackingEnabled = false;
        if(v != null) {
            Object taggedObject = v.getTag(META_TAG_KEY);
            if(taggedObject != null){
                try {
                    ViewMetaInformation viewMetaInformation = (ViewMetaInformation) taggedObject;
                    trackingEnabled = viewMetaInformation.isTrackingEnabled();
                }
                catch (ClassCastException _e){
                    QuatatoLogger.errorLog("Error while trying to obtain view meta information: "
                            +taggedObject.getClass().getName() + " can't be casted to "+ViewMetaInformation.class.getSimpleName());
                }
            }
        }
        return trackingEnabled;
    }

    /**
     * The isInjected argument becomes the tracking flag, and the listener is stored beside it for
     * getInjectedListener; capturing and handler fields are not touched.
     */
    public static void setTrackingEnabled(View relatedElement, boolean isInjected, OneBaseListener trackingPointInitializer){
        if(relatedElement != null) {
            Object taggedObject = relatedElement.getTag(META_TAG_KEY);
            ViewMetaInformation metaInfo;
            if(taggedObject == null)
                metaInfo = new ViewMetaInformation();
            else {
                try {
                    metaInfo = (ViewMetaInformation)taggedObject;
                }
                catch (ClassCastException _e){
                    QuatatoLogger.errorLog("Error while trying to obtain view meta information: "
                            +taggedObject.getClass().getName() + " can't be casted to "+ViewMetaInformation.class.getSimpleName());
                    return;
                }
            }
            metaInfo.setTrackingEnabled(isInjected);
            metaInfo.setBaseListener(trackingPointInitializer);
            relatedElement.setTag(META_TAG_KEY, metaInfo);
        }
    }

    /**
     * Returns the listener last passed to setTrackingEnabled, or null in the same cases where
     * isTrackingEnabled returns false.
     */
    public static OneBaseListener getInjectedListener(View v){
        OneBaseListener returnedListener = null;
        if(v != null) {
            Object taggedObject = v.getTag(META_TAG_KEY);
            if(taggedObject != null){
                try {
                    ViewMetaInformation viewMetaInformation = (ViewMetaInformation) taggedObject;
                    returnedListener = viewMetaInformation.getBaseListener();
                }
                catch (ClassCastException _e){
                    QuatatoLogger.errorLog("Error while trying to obtain view meta information: "
                            +taggedObject.getClass().getName() + " can't be casted to "+ViewMetaInformation.class.getSimpleName());
                }
            }
        }
        return returnedListener;
    }

    /**
     * Returns the capture last stored by setCaptureInjected, which lets a caller reach the
     * installed capture from its view; returns null when no capture was stored.
     */
    public static BaseOnSubmitCapture getInjectedCapture(View v){
        BaseOnSubmitCapture returnedCapture = null;
        if(v != null) {
            Object taggedObject = v.getTag(META_TAG_KEY);
            if(taggedObject != null){
                try {
                    ViewMetaInformation viewMetaInformation = (ViewMetaInformation) taggedObject;
                    returnedCapture = viewMetaInformation.getBaseOnSubmitCapture();
                }
                catch (ClassCastException _e){
                    QuatatoLogger.errorLog("Error while trying to obtain view meta information: "
                            +taggedObject.getClass().getName() + " can't be casted to "+ViewMetaInformation.class.getSimpleName());
                }
            }
        }
        return returnedCapture;
    }

    /**
     * Returns null unless setRecyclerViewElementsHandler has already run on this view with a
     * readable tag.
     */
    @Nullable
    public static RecyclerViewElementsHandler getDefinedRecyclerViewElementsHandler(View relatedElement){
        RecyclerViewElementsHandler recyclerViewElementsHandler = null;
        if(relatedElement != null) {
            Object taggedObject = relatedElement.getTag(META_TAG_KEY);
            if(taggedObject != null){
                try {
                    ViewMetaInformation viewMetaInformation = (ViewMetaInformation) taggedObject;
                    recyclerViewElementsHandler = viewMetaInformation.getRecyclerViewElementsHandler();
                }
                catch (ClassCastException _e){
                    QuatatoLogger.errorLog("Error while trying to obtain view meta information: "
                            +taggedObject.getClass().getName() + " can't be casted to "+ViewMetaInformation.class.getSimpleName());
                }
            }
        }
        return recyclerViewElementsHandler;
    }

    /**
     * Changes only the handler field; an existing tag of another type is logged and left in place
     * rather than replaced.
     */
    public static void setRecyclerViewElementsHandler(View relatedElement, @NonNull RecyclerViewElementsHandler recyclerViewElementsHandler){
        if(relatedElement != null) {
            Object taggedObject = relatedElement.getTag(META_TAG_KEY);
            ViewMetaInformation metaInfo;
            if(taggedObject == null)
                metaInfo = new ViewMetaInformation();
            else {
                try {
                    metaInfo = (ViewMetaInformation)taggedObject;
                }
                catch (ClassCastException _e){
                    QuatatoLogger.errorLog("Error while trying to obtain view meta information: "
                            +taggedObject.getClass().getName() + " can't be casted to "+ViewMetaInformation.class.getSimpleName());
                    return;
                }
            }
            metaInfo.setRecyclerViewElementsHandler(recyclerViewElementsHandler);
            relatedElement.setTag(META_TAG_KEY, metaInfo);
        }
    }

    /**
     * Mutable holder reached through the view tag; being private, it is created and changed only
     * by the static methods above.
     */
    private static class ViewMetaInformation{
        private RecyclerViewElementsHandler recyclerViewElementsHandler;

        public RecyclerViewElementsHandler getRecyclerViewElementsHandler() {
            return recyclerViewElementsHandler;
        }

        public void setRecyclerViewElementsHandler(RecyclerViewElementsHandler recyclerViewElementsHandler) {
            this.recyclerViewElementsHandler = recyclerViewElementsHandler;
        }

        public OneBaseListener getBaseListener() {
            return baseListener;
        }

        public void setBaseListener(OneBaseListener baseListener) {
            this.baseListener = baseListener;
        }

        private OneBaseListener baseListener;
        private BaseOnSubmitCapture baseOnSubmitCapture;

        public void setBaseOnSubmitCapture(BaseOnSubmitCapture baseOnSubmitCapture) {
            this.baseOnSubmitCapture = baseOnSubmitCapture;
        }

        public BaseOnSubmitCapture getBaseOnSubmitCapture() {
            return baseOnSubmitCapture;
        }

        private boolean capturingEnabled;
        public void setCapturingEnabled(boolean capturingEnabled) {
            this.capturingEnabled = capturingEnabled;
        }
        private boolean trackingEnabled;
        public void setTrackingEnabled(boolean trackingEnabled){
            this.trackingEnabled = trackingEnabled;
        }

        public boolean isCapturingEnabled() {
            return capturingEnabled;
        }
        public boolean isTrackingEnabled(){
            return trackingEnabled;
        }
    }
}
