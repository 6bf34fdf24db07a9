/*
 * Turns single taps on a RecyclerView's items into element clicks. setOnItemTouchlistener either
 * points the listener already recorded for the view at the new element, or creates one, adds it to
 * the view and records it with updateViewMeta. Every event that reaches onInterceptTouchEvent is
 * fed to the gesture detector, whose single-tap callback finds the child view under the tap and
 * reports that row's element. removeListener takes the watcher off the view again.
 */
package com.quatato.highlight.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.quatato.captures.ViewMetaInformationHelper;
import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

/**
 * Watches the touches of a RecyclerView (which has no item click listener) and reports a tap on
 * an item as a click on that item's element. It never takes the touch stream, so the items'
 * own handling is unchanged.
 */
public class OneRecyclerOnItemTouchListener extends OneBaseListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;

    public static void setOnItemTouchlistener(ElementItem elementItem) {
        if (elementItem == null || !(elementItem.getElementView() instanceof RecyclerView)) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) elementItem.getElementView();
        // Reusing the recorded listener keeps repeated calls for the same view from adding a
        // second watcher, which would report each tap twice.
        OneBaseListener injected = ViewMetaInformationHelper.getInjectedListener(recyclerView);
        if (injected instanceof OneRecyclerOnItemTouchListener) {
            injected.setElementItem(elementItem);
        } else {
            OneRecyclerOnItemTouchListener newListener = new OneRecyclerOnItemTouchListener(recyclerView, elementItem);
            recyclerView.addOnItemTouchListener(newListener);
            updateViewMeta(recyclerView, newListener);
        }
    }

    private OneRecyclerOnItemTouchListener(final RecyclerView recyclerView, ElementItem elementItem) {
        this.elementItem = elementItem;
        // The tap callback captures the RecyclerView so it can find which child lies under the
        // tap's coordinates.
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onItemTapped(recyclerView.findChildViewUnder(e.getX(), e.getY()));
                // The value is not used, because onInterceptTouchEvent ignores what the detector
                // returns.
                return false;
            }
        });
    }

    private void onItemTapped(View itemView) {
        // A tap between items gives no child view, so nothing is reported; findRowElement maps the
        // item view to its row element under the list's element.
        ElementItem itemElement = itemView != null ? OneOnChildClickListener.findRowElement(elementItem, itemView) : null;
        if (itemElement != null) {
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Tap on item " + itemElement.getPath());
            onElementClick(itemElement);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false keeps the rest of the gesture away from onTouchEvent, so scrolling and
        // the items' own clicks go on as before; this is why onTouchEvent is empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    void removeListener(View view) throws ClassCastException {
        ((RecyclerView) view).removeOnItemTouchListener(this);
    }
}
