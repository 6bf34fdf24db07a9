package com.quatato.captures;

import android.support.v4.util.ArrayMap;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.quatato.CapturePointsDataSender;
import com.quatato.utils.QuatatoLogger;

/**
 * A capture installed on a view so that its value is sent when the user changes it. T is the
 * app's listener it wraps, V the view type.
 */
public abstract class BaseOnSubmitCapture<T, V> implements InjectableEjectable<T, V> {

    protected final String elementId;
    protected final String interactionPath;
    protected T delegate;
    protected CapturePointsDataSender dataSender;

    protected BaseOnSubmitCapture(String elementId, String interactionPath) {
        this.elementId = elementId;
        this.interactionPath = interactionPath;
    }

    protected abstract T extractDelegate(V view);

    protected void sendSubmittedData(String interactionPath, String elementId, String value) {
        ArrayMap<String, String> bundle = new ArrayMap<>();
        bundle.put(elementId, value);
        dataSender.sendCapturePointsBundle(interactionPath, bundle);
    }

    /**
     * Installs the capture that fits the view's type, once per view. Views with no such capture
     * (text fields, for example) are read on load and on taps only.
     */
    public static void injectCapture(View view, String captureId, String interactionPath, CapturePointsDataSender dataSender) {
        if (view == null || ViewMetaInformationHelper.isCaptureInjected(view)) {
            return;
        }
        BaseOnSubmitCapture capture;
        if (view instanceof CompoundButton) {
            capture = new CheckBoxCompoundButtonSubmitCapture(captureId, interactionPath);
        } else if (view instanceof RadioGroup) {
            capture = new RadioGroupSubmitCapture(captureId, interactionPath);
        } else if (view instanceof RatingBar) {
            capture = new RatingBarOnSubmitCapture(captureId, interactionPath);
        } else if (view instanceof WebView) {
            capture = new WebViewCapture(captureId, interactionPath);
        } else {
            return;
        }
        capture.dataSender = dataSender;
        capture.inject(view, captureId, interactionPath);
        ViewMetaInformationHelper.setCaptureInjected(view, true, capture);
    }

    public static void ejectCapture(View view) {
        BaseOnSubmitCapture capture = ViewMetaInformationHelper.getInjectedCapture(view);
        if (capture != null) {
            try {
                capture.eject(view);
            } catch (ClassCastException e) {
                QuatatoLogger.errorLog("Error while ejecting capture from view");
            }
            ViewMetaInformationHelper.setCaptureInjected(view, false, null);
        }
    }
}
