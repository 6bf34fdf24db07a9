package com.quatato;

import android.support.v4.util.ArrayMap;

/**
 * Provide data necessary to wrap a bundle of custom capture points.
 */
public interface CapturePointsDataSender {

    /**
     * Provides data necessary to wrap a bundle of custom capture points.
     * @param destinationUrl - page path of the capture points
     * @param capturePointsBundle - map of capture pointName - value pairs
     */
    void sendCapturePointsBundle(String destinationUrl, ArrayMap<String, String> capturePointsBundle);

    /**
     * Provide data necessary to wrap a single custom capture point.
     * @param destinationUrl - page path of the capture point
     * @param capturePointName - name of capture point
     */
    void sendTrackingPointFromCaptureId(String destinationUrl, String capturePointName);
}
