/*
 * Wraps an ActionMenuView's menu item click listener by reading the current one from the view's
 * field. If that is already this wrapper, only its element is swapped; otherwise a wrapper around
 * it is set and recorded. Each click is reported through OneOnMenuItemClickListener.reportMenuItem
 * before the old listener runs, and removeListener puts the old listener back.
 */
package com.quatato.highlight.listeners;

import android.support.v7.widget.ActionMenuView;
import android.view.MenuItem;
import android.view.View;

import com.quatato.utils.ElementItem;

/**
 * Wraps the menu item click listener of an AppCompat ActionMenuView (toolbars and the AppCompat
 * action bar): the tapped item's element is reported, then the click goes to the old listener.
 */
class OneSupportOnMenuItemClickListener extends OneBaseListener implements ActionMenuView.OnMenuItemClickListener {

    private final ActionMenuView.OnMenuItemClickListener oldListener;

    static void setSupportOnMenuItemClickListener(ElementItem elementItem) {
        if (elementItem == null || !(elementItem.getElementView() instanceof ActionMenuView)) {
            return;
        }
        ActionMenuView menuView = (ActionMenuView) elementItem.getElementView();
        // The field is read by name; finding this wrapper there means the view was hooked before,
        // so no second wrapper is stacked.
        Object oldListener = OneOnCheckedChangeListener.readField(menuView, "mOnMenuItemClickListener");
        if (oldListener instanceof OneSupportOnMenuItemClickListener) {
            ((OneSupportOnMenuItemClickListener) oldListener).setElementItem(elementItem);
        } else {
            OneSupportOnMenuItemClickListener newListener = new OneSupportOnMenuItemClickListener((ActionMenuView.OnMenuItemClickListener) oldListener, elementItem);
            menuView.setOnMenuItemClickListener(newListener);
            updateViewMeta(menuView, newListener);
        }
    }

    private OneSupportOnMenuItemClickListener(ActionMenuView.OnMenuItemClickListener oldListener, ElementItem elementItem) {
        this.oldListener = oldListener;
        this.elementItem = elementItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        OneOnMenuItemClickListener.reportMenuItem(this, elementItem, item);
        // With no old listener the click is returned as not handled.
        return oldListener != null && oldListener.onMenuItemClick(item);
    }

    @Override
    void removeListener(View view) throws ClassCastException {
        ((ActionMenuView) view).setOnMenuItemClickListener(oldListener);
    }
}
