package com.quatato.highlight.listeners;

import android.view.View;
import android.widget.TabHost;

import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

/**
 * Wraps a TabHost's tab change listener: the element of the newly selected tab is reported, then
 * the change goes to the app's listener.
 */
public class OneOnTabChangeListener extends OneBaseListener implements TabHost.OnTabChangeListener {

    /**
     * FragmentTabHost keeps the app's listener in a field of the same name of its own and is
     * itself the listener of its TabHost part; the nearest declaration is the app's listener.
     */
    private static final String LISTENER_FIELD_NAME = "mOnTabChangeListener";

    private final TabHost.OnTabChangeListener oldListener;

    public static void setOnTabChangeListener(ElementItem elementItem) {
        if (elementItem == null || !(elementItem.getElementView() instanceof TabHost)) {
            return;
        }
        TabHost tabHost = (TabHost) elementItem.getElementView();
        Object oldListener = OneOnCheckedChangeListener.readField(tabHost, LISTENER_FIELD_NAME);
        if (oldListener instanceof OneOnTabChangeListener) {
            ((OneOnTabChangeListener) oldListener).setElementItem(elementItem);
        } else {
            OneOnTabChangeListener newListener = new OneOnTabChangeListener((TabHost.OnTabChangeListener) oldListener, elementItem);
            tabHost.setOnTabChangedListener(newListener);
            updateViewMeta(tabHost, newListener);
        }
    }

    private OneOnTabChangeListener(TabHost.OnTabChangeListener oldListener, ElementItem elementItem) {
        this.oldListener = oldListener;
        this.elementItem = elementItem;
    }

    @Override
    public void onTabChanged(String tabId) {
        TabHost tabHost = (TabHost) elementItem.getElementView();
        ElementItem tabElement = findElementOfView(elementItem, tabHost.getTabWidget().getChildTabViewAt(tabHost.getCurrentTab()));
        if (tabElement != null) {
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Tab changed: " + tabElement.getPath());
            onElementClick(tabElement);
        }
        if (oldListener != null) {
            oldListener.onTabChanged(tabId);
        }
    }

    /**
     * The first element, in tree order, that stands for the view: the tab item rather than the
     * element its view also gets below it.
     */
    private static ElementItem findElementOfView(ElementItem element, View view) {
        if (view == null) {
            return null;
        }
        if (element.getElementView() == view) {
            return element;
        }
        for (ElementItem child : element.getChildren()) {
            ElementItem found = findElementOfView(child, view);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    void removeListener(View view) throws ClassCastException {
        ((TabHost) view).setOnTabChangedListener(oldListener);
    }
}
