/*
 * Debounces submitted values so that only the last one in a burst is sent. Each submit records the
 * time, cancels any scheduled send, and reschedules one reused Runnable on the main looper with
 * the newest value. After a 2000 ms quiet period, the Runnable calls sendSubmittedData and, if
 * tracking was requested, sends a tracking point through dataSender. eject cancels the pending
 * send only when it comes within 150 ms of the last submit.
 */
package com.quatato.captures;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class RapidChangesFilterCapture<T, V> extends BaseOnSubmitCapture<T, V>{
    private static final long DEFAULT_ACCEPTANCE_PERIOD = 2000L;
    private static final long VALIDATION_THRESHOLD = 150L;
    /**
     * Wall-clock time of the latest submit, which eject compares against the threshold.
     */
    private long submitionTime;
    /**
     * Created on the first submit and then reused, with its fields overwritten on every submit, so
     * it only ever carries the newest value.
     */
    private DelayedDataSendOperation pendingSendOperation;
    /**
     * Bound to the main looper, so the delayed send always runs on the UI thread.
     */
    private Handler delayedExecutionHandler = new Handler(Looper.getMainLooper());
    protected RapidChangesFilterCapture(String elementId, String interactionPath) {
        super(elementId, interactionPath);
    }

    protected void submit(String submitedData)
    {
        submit(submitedData, false);
    }
    protected void submit(String submitedData, boolean tracking)
    {
        submitionTime = System.currentTimeMillis();
        if(pendingSendOperation == null)
            pendingSendOperation = new DelayedDataSendOperation();
        // Cancelling before reposting restarts the window: three submits 500 ms apart send only
        // the third value, 2000 ms after it.
        delayedExecutionHandler.removeCallbacks(pendingSendOperation);
        pendingSendOperation.setNewDataSet(this.interactionPath, this.elementId, submitedData, tracking);
        delayedExecutionHandler.postDelayed(pendingSendOperation, DEFAULT_ACCEPTANCE_PERIOD);
    }

    @Override
    public void eject(View relativeView) throws ClassCastException{
        // Example: an eject 100 ms after a submit cancels the send, while one at 200 ms leaves it
        // scheduled to fire.
        long now = System.currentTimeMillis();
        //if ejection was performed before the logic executed, with timer we need to remove it
        if(now - submitionTime < VALIDATION_THRESHOLD && pendingSendOperation != null)
            delayedExecutionHandler.removeCallbacks(pendingSendOperation);
    }

    private class DelayedDataSendOperation implements Runnable
    {
        String interactionPath;
        String elementId;
        String value;
        boolean isTracked;
        void setNewDataSet(String interactionPath, String elementId, String value, boolean isTracked)
        {
            this.interactionPath = interactionPath;
            this.elementId = elementId;
            this.value = value;
            this.isTracked = isTracked;
        }
        @Override
        public void run() {
            // Data is sent before the tracking point, and the tracking point is sent only if the
            // last submit passed tracking true.
            RapidChangesFilterCapture.this.sendSubmittedData(interactionPath, elementId, value);
            if(isTracked) {
                RapidChangesFilterCapture.this.dataSender.sendTrackingPointFromCaptureId(interactionPath, elementId);
            }
        }
    }


}
