package com.quatato.highlight.listeners;

import android.view.MenuItem;
import android.view.View;
import android.widget.ActionMenuView;

import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

import java.lang.reflect.Method;

/**
 * Wraps the menu item click listener of a platform ActionMenuView: the tapped item's element is
 * reported, then the click goes to the app's listener.
 */
public class OneOnMenuItemClickListener extends OneBaseListener implements ActionMenuView.OnMenuItemClickListener {

    private final ActionMenuView.OnMenuItemClickListener oldListener;

    public static void setOnMenuItemClickListener(ElementItem elementItem) {
        if (elementItem == null || !(elementItem.getElementView() instanceof ActionMenuView)) {
            QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL, "Menu item clicks are not tracked on this kind of menu view");
            return;
        }
        ActionMenuView menuView = (ActionMenuView) elementItem.getElementView();
        Object oldListener = OneOnCheckedChangeListener.readField(menuView, "mOnMenuItemClickListener");
        if (oldListener instanceof OneOnMenuItemClickListener) {
            ((OneOnMenuItemClickListener) oldListener).setElementItem(elementItem);
        } else {
            OneOnMenuItemClickListener newListener = new OneOnMenuItemClickListener((ActionMenuView.OnMenuItemClickListener) oldListener, elementItem);
            menuView.setOnMenuItemClickListener(newListener);
            updateViewMeta(menuView, newListener);
        }
    }

    private OneOnMenuItemClickListener(ActionMenuView.OnMenuItemClickListener oldListener, ElementItem elementItem) {
        this.oldListener = oldListener;
        this.elementItem = elementItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        reportMenuItem(this, elementItem, item);
        return oldListener != null && oldListener.onMenuItemClick(item);
    }

    /**
     * Reports the element, under the menu's element, of the view that shows the item. Items not
     * shown as a view (those in the overflow menu) are not reported.
     */
    static void reportMenuItem(OneBaseListener listener, ElementItem menuElement, MenuItem item) {
        ElementItem itemElement = findMenuItemElement(menuElement, item);
        if (itemElement != null) {
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Click on menu item " + itemElement.getPath());
            listener.onElementClick(itemElement);
        }
    }

    /**
     * Menu item views (platform, AppCompat and navigation ones) all give their item through
     * getItemData(), which is called by name since some of them are not public.
     */
    private static ElementItem findMenuItemElement(ElementItem element, MenuItem item) {
        View view = element.getElementView();
        if (view != null && item != null) {
            try {
                Method getItemData = view.getClass().getMethod("getItemData");
                if (getItemData.invoke(view) == item) {
                    return element;
                }
            } catch (Exception e) {
                // not a menu item view
            }
        }
        for (ElementItem child : element.getChildren()) {
            ElementItem found = findMenuItemElement(child, item);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    void removeListener(View view) throws ClassCastException {
        ((ActionMenuView) view).setOnMenuItemClickListener(oldListener);
    }
}
