package com.quatato;

import android.view.View;
import android.view.ViewGroup;

import com.quatato.utils.QuatatoLogger;

import java.lang.reflect.Field;

/**
 * Installed as the hierarchy change listener of every ViewGroup of a tree. It keeps the listener
 * that was there, decorates subtrees added later and reports additions and removals to the spy.
 */
class HierarchySpyDecorator extends HierarchyChangeListenerDecoratorBase {

    private static final String LISTENER_FIELD_NAME = "mOnHierarchyChangeListener";

    private final ViewGroup.OnHierarchyChangeListener spy;

    private HierarchySpyDecorator(ViewGroup.OnHierarchyChangeListener listener, ViewGroup.OnHierarchyChangeListener spy) {
        super(listener);
        this.spy = spy;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        super.onChildViewAdded(parent, child);
        if (child instanceof ViewGroup) {
            decorateTree((ViewGroup) child, spy);
        }
        spy.onChildViewAdded(parent, child);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        super.onChildViewRemoved(parent, child);
        spy.onChildViewRemoved(parent, child);
    }

    /**
     * Decorates the root and every ViewGroup below it, skipping those already decorated.
     */
    static void decorateTree(ViewGroup root, ViewGroup.OnHierarchyChangeListener spy) {
        if (root == null) {
            return;
        }
        decorate(root, spy);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                decorateTree((ViewGroup) child, spy);
            }
        }
    }

    /**
     * The field is written directly: a RadioGroup's setOnHierarchyChangeListener stores the
     * listener inside its own pass-through listener, which is the one this decorator wraps, so
     * the setter would make the two call each other without end.
     */
    private static void decorate(ViewGroup viewGroup, ViewGroup.OnHierarchyChangeListener spy) {
        try {
            Field field = ViewGroup.class.getDeclaredField(LISTENER_FIELD_NAME);
            field.setAccessible(true);
            Object current = field.get(viewGroup);
            if (!(current instanceof HierarchySpyDecorator)) {
                field.set(viewGroup, new HierarchySpyDecorator((ViewGroup.OnHierarchyChangeListener) current, spy));
            }
        } catch (Exception e) {
            QuatatoLogger.errorLog("Hierarchy listener could not be decorated: " + e.getMessage());
        }
    }
}
