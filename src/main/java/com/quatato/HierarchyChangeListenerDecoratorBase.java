/*
 * Forwards both hierarchy-change callbacks to a wrapped listener, if one was given. Because the
 * class is abstract, subclasses can override either callback and call super to keep the
 * forwarding.
 */
package com.quatato;

import android.view.View;
import android.view.ViewGroup;

abstract class HierarchyChangeListenerDecoratorBase
        implements ViewGroup.OnHierarchyChangeListener {
    /**
     * May be null; both callbacks then do nothing.
     */
    private ViewGroup.OnHierarchyChangeListener decoratedListener;


    HierarchyChangeListenerDecoratorBase(ViewGroup.OnHierarchyChangeListener listener) {
        this.decoratedListener = listener;
    }

    // ViewGroup.OnHierarchyChangeListener methods
    @Override
    public void onChildViewAdded(View parent, View child) {
        if (decoratedListener != null) {
            decoratedListener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (decoratedListener != null) {
            decoratedListener.onChildViewRemoved(parent, child);
        }
    }
}
