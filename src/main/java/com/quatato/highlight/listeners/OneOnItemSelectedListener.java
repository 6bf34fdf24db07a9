/*
 * Intercepts selections on an AdapterView such as a spinner. The setup method takes the app's
 * listener from the public getter, installs a wrapper holding it and records the wrapper in the
 * view's meta; called again on a wrapped view, it only replaces the element item. Each selection
 * is reported as a tap on the whole element and then passed on, while onNothingSelected is only
 * passed on. removeListener puts the app's listener back.
 */
package com.quatato.highlight.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

/**
 * Wraps a spinner's item selected listener: a selection is reported as a tap on the spinner,
 * then handed to the app's listener.
 */
public class OneOnItemSelectedListener extends OneBaseListener implements AdapterView.OnItemSelectedListener {

    private final AdapterView.OnItemSelectedListener oldListener;

    public static void setOnItemSelectedListener(ElementItem elementItem) {
        if (elementItem == null || !(elementItem.getElementView() instanceof AdapterView)) {
            return;
        }
        AdapterView adapterView = (AdapterView) elementItem.getElementView();
        // AdapterView has a public getter for this listener, so no reflection is needed here.
        AdapterView.OnItemSelectedListener oldListener = adapterView.getOnItemSelectedListener();
        if (oldListener instanceof OneOnItemSelectedListener) {
            ((OneOnItemSelectedListener) oldListener).setElementItem(elementItem);
        } else {
            OneOnItemSelectedListener newListener = new OneOnItemSelectedListener(oldListener, elementItem);
            adapterView.setOnItemSelectedListener(newListener);
            updateViewMeta(adapterView, newListener);
        }
    }

    private OneOnItemSelectedListener(AdapterView.OnItemSelectedListener oldListener, ElementItem elementItem) {
        this.oldListener = oldListener;
        this.elementItem = elementItem;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Nothing checks the position or whether the selection really changed, so every call the
        // view makes counts as a tap.
        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Intercept selection " + position + ": " + elementItem.getPath());
        onElementClick(elementItem);
        if (oldListener != null) {
            oldListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Losing the selection is not reported, only forwarded.
        if (oldListener != null) {
            oldListener.onNothingSelected(parent);
        }
    }

    @Override
    void removeListener(View view) throws ClassCastException {
        ((AdapterView) view).setOnItemSelectedListener(oldListener);
    }
}
