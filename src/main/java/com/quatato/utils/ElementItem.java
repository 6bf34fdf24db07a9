/*
 * Wraps one Android View as a node in a tree built while walking a view hierarchy. Each node keeps
 * its path, an interaction name, a parent link and a list of child nodes. It also holds flags
 * about interaction, grouping and list-item tracking, plus an optional action-bar node and its
 * height. The parent link and the child list are set separately, so callers wire both directions
 * themselves.
 */
package com.quatato.utils;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 *
 * Used to collect tracking info and helper information for each view being examined in the heirarchy
 */
public class ElementItem
{
    private View element;
    /**
     * getChildren returns this same list, so changes a caller makes to it change this node's
     * children.
     */
    private ArrayList<ElementItem> children = new ArrayList<ElementItem>();
    private ElementItem parentElement;
    private ElementPathHelper.ViewInformation viewInformation;
    private String path, interactionName;
    private boolean isInInteractionContext = false, isInteraction = false;
    private boolean isGroup = false, isGroupPoint = false, canAddListItemTrackingPoint = false;
    private boolean containsActionBar = false;
    private ElementItem actionBarElement = null;
    private int actionBarHeight = 0;

    /**
     * The parent stays null until setParentElement is called.
     */
    public ElementItem(View element, String elementPath, String interactionPath)
    {
        this.element = element;
        this.path = elementPath;
        interactionName = interactionPath;
    }

    /**
     * Only this node points to the parent; the parent's child list is not updated until
     * addChildElement is called on it.
     */
    public ElementItem(View element, String elementPath, String interactionPath, ElementItem parent)
    {
        this.element = element;
        path = elementPath;
        parentElement = parent;
        interactionName = interactionPath;
    }

    public void setParentElement(ElementItem parent)
    {
        parentElement = parent;
    }

    public void addChildElement(ElementItem child)
    {
        children.add(child);
    }

    public ElementItem getParentElement()
    {
        return parentElement;
    }

    public ArrayList<ElementItem> getChildren()
    {
        return children;
    }

    /**
     * Orders children by view area, largest first, since the comparator subtracts lhs from rhs;
     * for example a 100x50 view (5000) comes before a 20x20 view (400). Every child must have a
     * non-null view.
     */
    public void sortChildrenBySize()
    {
        Collections.sort(children, new Comparator<ElementItem>() {

            public int compare(ElementItem lhs, ElementItem rhs) {
                return (rhs.getElementView().getWidth() * rhs.getElementView().getHeight()) - (lhs.getElementView().getWidth() * lhs.getElementView().getHeight());
            }

        });
    }

    /**
     * A pos outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public ElementItem getChildByPosition(int pos)
    {
        return children.get(pos);
    }

    public void setInInteractionContext(boolean inContext)
    {
        isInInteractionContext = inContext;
    }

    public boolean isInInteractionContext()
    {
        return isInInteractionContext;
    }

    public void setInteraction(boolean interacting)
    {
        isInteraction = interacting;
    }

    /**
     * True when the flag is set or when the path equals the interaction name, so path must be
     * non-null.
     */
    public boolean isInteraction()
    {
        return (isInteraction || path.equals(interactionName));
    }

    public View getElementView()
    {
        return element;
    }

    public String getPath()
    {
        return path;
    }

    public void setViewInformation(ElementPathHelper.ViewInformation viewInformation)
    {
        this.viewInformation = viewInformation;
    }

    public ElementPathHelper.ViewInformation getViewInformation()
    {
        return viewInformation;
    }

    public String getInteractionName()
    {
        return interactionName;
    }

    public void removeChildren()
    {
        children.clear();
    }

    /**
     * Removes the first matching entry; ElementItem does not override equals, so matching is by
     * identity. Returns false if the item is absent.
     */
    public boolean removeChild(ElementItem elementItem)
    {
        return children.remove(elementItem);
    }

    public void setPath(String newPath)
    {
        path = newPath;
    }

    public boolean isGroup()
    {
        return isGroup;
    }

    public void setGroup(boolean setting)
    {
        isGroup = setting;
    }

    public boolean isGroupPoint()
    {
        return isGroupPoint;
    }

    public void setGroupPoint(boolean setting)
    {
        isGroupPoint = setting;
    }

    public boolean canAddListItemTrackingPoint()
    {
        return canAddListItemTrackingPoint;
    }

    public void setCanAddListItemTrackingPoint(boolean setting)
    {
        canAddListItemTrackingPoint = setting;
    }

    /**
     * A null argument is ignored, so once an action bar is set, containsActionBar stays true.
     */
    public void setActionBarElement(ElementItem actionBar)
    {
        if (actionBar != null) {
            actionBarElement = actionBar;
            containsActionBar = true;
        }
    }

    public boolean containsActionBar()
    {
        return containsActionBar;
    }

    public ElementItem getActionBarElement()
    {
        return actionBarElement;
    }

    public void setActionBarHeight(int height)
    {
        actionBarHeight = height;
    }

    public int getActionBarHeight()
    {
        return actionBarHeight;
    }
}
