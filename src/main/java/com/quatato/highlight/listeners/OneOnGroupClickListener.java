package com.quatato.highlight.listeners;

import android.view.View;
import android.widget.ExpandableListView;

import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

/**
 * Wraps an ExpandableListView's group click listener: the clicked group row's element is
 * reported, then the click goes to the app's listener, whose answer is kept.
 */
public class OneOnGroupClickListener extends OneBaseListener implements ExpandableListView.OnGroupClickListener {

    private final ExpandableListView.OnGroupClickListener oldListener;

    public static void setOneOnGroupClickListener(ElementItem elementItem) {
        if (elementItem == null || !(elementItem.getElementView() instanceof ExpandableListView)) {
            return;
        }
        ExpandableListView listView = (ExpandableListView) elementItem.getElementView();
        Object oldListener = OneOnCheckedChangeListener.readField(listView, "mOnGroupClickListener");
        if (oldListener instanceof OneOnGroupClickListener) {
            ((OneOnGroupClickListener) oldListener).setElementItem(elementItem);
        } else {
            OneOnGroupClickListener newListener = new OneOnGroupClickListener((ExpandableListView.OnGroupClickListener) oldListener, elementItem);
            // Not put in the view's meta, which holds the child click listener of the same list:
            // ejecting that one puts this one back too.
            listView.setOnGroupClickListener(newListener);
        }
    }

    private OneOnGroupClickListener(ExpandableListView.OnGroupClickListener oldListener, ElementItem elementItem) {
        this.oldListener = oldListener;
        this.elementItem = elementItem;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        ElementItem rowElement = OneOnChildClickListener.findRowElement(elementItem, v);
        if (rowElement != null) {
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Click on group " + groupPosition + ". " + elementItem.getPath());
            onElementClick(rowElement);
        }
        return oldListener != null && oldListener.onGroupClick(parent, v, groupPosition, id);
    }

    @Override
    void removeListener(View view) throws ClassCastException {
        ((ExpandableListView) view).setOnGroupClickListener(oldListener);
    }
}
