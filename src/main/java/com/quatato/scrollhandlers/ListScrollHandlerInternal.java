/*
 * Puts a scroll listener on an AbsListView in front of whatever listener it already had. It
 * forwards each callback to that listener and, while enabled, compares the visible range with the
 * last one seen to drive row added and removed events. wrap reads the current listener by
 * reflection. It reuses an existing instance of this class or creates and installs a new one, then
 * returns it so the caller can toggle tracking.
 */
package com.quatato.scrollhandlers;

import android.support.v4.util.ArrayMap;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.quatato.OneInteractionElementsPath;
import com.quatato.ToggleInjection;
import com.quatato.utils.ElementItem;
import com.quatato.utils.LoopbackDetector;

import java.lang.reflect.Field;

public class ListScrollHandlerInternal extends AbstractCollectionViewScrollHandler implements AbsListView.OnScrollListener {

    private static final String LISTENER_FIELD_NAME = "mOnScrollListener";
    /**
     * Each callback checks this detector first; when it reports a loopback, the call is neither
     * forwarded nor processed.
     */
    private LoopbackDetector loopbackDetector = new LoopbackDetector.StandAlone(ListScrollHandlerInternal.class.getName());
    private OnScrollListener delegate;
    /**
     * Last visible range that was handled. The constructor seeds it from the list at wrap time, so
     * the first tracked scroll measures from that state.
     */
    int prevFirst, prevLast;


    private ListScrollHandlerInternal(String interactionPath,
                                      OneInteractionElementsPath oneInteractionElementsPath,
                                      OnScrollListener delegate,
                                      AbsListView absListView,
                                      ElementItem listElement,
                                      ArrayMap<String, ElementItem> elementsPathArray) {
        super(interactionPath, oneInteractionElementsPath, listElement, elementsPathArray);
        this.delegate = delegate;
        prevFirst = absListView.getFirstVisiblePosition();
        prevLast = absListView.getLastVisiblePosition();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (delegate != null && !loopbackDetector.checkForAccidentLoopback()) {
            delegate.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (loopbackDetector.checkForAccidentLoopback()) {
            return;
        }

        if (delegate != null) {
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // By this point the delegate has already run. When tracking is off or the list is empty,
        // the stored range is left unchanged, so the next tracked scroll compares against that
        // older range.
        if (!isEnabled() || totalItemCount == 0) {
            return;
        }

        int actualFirst = view.getFirstVisiblePosition();
        int actualLast = view.getLastVisiblePosition();

        int topScrollDelta = actualFirst - prevFirst;
        int bottomScrollDelta = actualLast - prevLast;

        // Stored before dispatch so the next callback measures from this range.
        prevFirst = actualFirst;
        prevLast = actualLast;

        handleViewScroll(view, actualFirst, actualLast, topScrollDelta, bottomScrollDelta);
    }

    public static ToggleInjection wrap(AbsListView absListView, OneInteractionElementsPath oneInteractionElementsPath, String interactionPath, ElementItem listElement,
                                       ArrayMap<String, ElementItem> elementsPathArray) {
        ToggleInjection injection;
        AbsListView.OnScrollListener delegate = extractDelegate(absListView);
        ListScrollHandlerInternal newHandler;

        // An existing instance means this list was wrapped before. Reusing it with fresh element
        // data avoids stacking a second handler around the first.
        if (delegate instanceof ListScrollHandlerInternal) {
            newHandler = (ListScrollHandlerInternal) delegate;
        } else {
            newHandler = null;
        }

        if (newHandler != null) {
            newHandler.onScreenReparsed(listElement, elementsPathArray);
            injection = newHandler;
        } else {
            // The previous listener, possibly null, becomes the delegate.
            newHandler = new ListScrollHandlerInternal(interactionPath, oneInteractionElementsPath, delegate, absListView, listElement, elementsPathArray);
            absListView.setOnScrollListener(newHandler);
            injection = newHandler;
        }

        return  injection;
    }


    private static AbsListView.OnScrollListener extractDelegate(AbsListView view) {
        AbsListView.OnScrollListener listener = null;

        // Any failure, such as the field being absent, is printed and leaves the result null, so
        // wrap then installs a handler with no delegate.
        try {
            // Climbs to AbsListView itself, because getDeclaredField only sees fields declared on
            // that exact class.
            Class<? extends AbsListView> clazz = view.getClass();
            while (clazz != AbsListView.class) clazz = (Class<? extends AbsListView>) clazz.getSuperclass();

            Field onScrollListenerField = clazz.getDeclaredField(LISTENER_FIELD_NAME);
            onScrollListenerField.setAccessible(true);

            listener = (OnScrollListener) onScrollListenerField.get(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return listener;
    }
}
