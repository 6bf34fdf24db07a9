/*
 * Intercepts child clicks in an ExpandableListView. The setup method reads the app's current
 * listener from the view's private field and installs a wrapper that holds it, or only updates the
 * element item when a wrapper is already there. Each child click looks up the row's element among
 * the collection element's children, reports it, and returns the app listener's answer.
 * removeListener restores the app's child listener and also undoes an installed group wrapper,
 * which is not recorded in the view's meta.
 */
package com.quatato.highlight.listeners;

import android.view.View;
import android.widget.ExpandableListView;

import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

/**
 * Wraps an ExpandableListView's child click listener: the clicked row's element is reported,
 * then the click goes to the app's listener, whose answer is kept.
 */
public class OneOnChildClickListener extends OneBaseListener implements ExpandableListView.OnChildClickListener {

    private final ExpandableListView.OnChildClickListener oldListener;

    public static void setOneOnChildClickListener(ElementItem elementItem) {
        if (elementItem == null || !(elementItem.getElementView() instanceof ExpandableListView)) {
            return;
        }
        ExpandableListView listView = (ExpandableListView) elementItem.getElementView();
        // No public getter exists, so the field is read by reflection; the result is null when no
        // listener is set or the field can't be read.
        Object oldListener = OneOnCheckedChangeListener.readField(listView, "mOnChildClickListener");
        // Reusing an existing wrapper prevents wrapping a wrapper, which would report each click
        // twice.
        if (oldListener instanceof OneOnChildClickListener) {
            ((OneOnChildClickListener) oldListener).setElementItem(elementItem);
        } else {
            OneOnChildClickListener newListener = new OneOnChildClickListener((ExpandableListView.OnChildClickListener) oldListener, elementItem);
            listView.setOnChildClickListener(newListener);
            updateViewMeta(listView, newListener);
        }
    }

    private OneOnChildClickListener(ExpandableListView.OnChildClickListener oldListener, ElementItem elementItem) {
        this.oldListener = oldListener;
        this.elementItem = elementItem;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ElementItem rowElement = findRowElement(elementItem, v);
        if (rowElement != null) {
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Click on child " + childPosition + ". " + elementItem.getPath());
            onElementClick(rowElement);
        }
        // With no app listener this is false, telling the list the click was not handled.
        return oldListener != null && oldListener.onChildClick(parent, v, groupPosition, childPosition, id);
    }

    /**
     * The list item element of the collection whose view is the given row, or null.
     */
    static ElementItem findRowElement(ElementItem collectionElement, View rowView) {
        // Compares view identity against direct children only, so a row view that matches no child
        // is not reported.
        for (ElementItem child : collectionElement.getChildren()) {
            if (child.getElementView() == rowView) {
                return child;
            }
        }
        return null;
    }

    @Override
    void removeListener(View view) throws ClassCastException {
        ((ExpandableListView) view).setOnChildClickListener(oldListener);
        // The group wrapper is found again by reflection because only this child wrapper was put
        // in the view's meta.
        Object groupListener = OneOnCheckedChangeListener.readField(view, "mOnGroupClickListener");
        if (groupListener instanceof OneOnGroupClickListener) {
            ((OneOnGroupClickListener) groupListener).removeListener(view);
        }
    }
}
