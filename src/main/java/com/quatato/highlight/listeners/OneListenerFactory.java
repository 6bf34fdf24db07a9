/*
 * Chooses how to hook tracking into a view from the short name in its view information and
 * installs the matching listener type; for items whose events are handled by their container, it
 * recurses to the parent element instead.
 */
package com.quatato.highlight.listeners;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;

import com.quatato.utils.ElementItem;

public class OneListenerFactory {

    public static void setTrackedListener(ElementItem elementItem, Activity activity) {
        // Any short name not listed below falls back to a plain click listener.
        switch (elementItem.getViewInformation().getShortName()) {
            case "RG":
                OneOnCheckedChangeListener.setOnCheckedChangeListener(elementItem);
                break;
            case "RB":
                OneOnRatingChangeListener.setOneOnRatingChangeListener(elementItem);
                break;
            case "NV":
                OneOnNavigationItemSelectedListener.setOnNavigationItemSelectedListener(elementItem);
                break;
            case "NMV":
                // Without a parent element nothing is installed for this item.
                if(elementItem.getParentElement() != null) {
                    setTrackedListener(elementItem.getParentElement(), activity);
                }
                break;
            case "STAV":
            case "LV":
            case "ALV":
            case "GV":
                OneOnItemClickListener.setOnItemClickListener(elementItem);
                break;
            case "SP":
            case "ACS":
                OneOnItemSelectedListener.setOnItemSelectedListener(elementItem);
                break;
            // Both child and group clicks are tracked for this one element.
            case "ELV":
                OneOnChildClickListener.setOneOnChildClickListener(elementItem);
                OneOnGroupClickListener.setOneOnGroupClickListener(elementItem);
                break;
            case "RV":
            case "HGV":
            case "VGV":
                OneRecyclerOnItemTouchListener.setOnItemTouchlistener(elementItem);
                break;
            case "AMV":
                // A support-library menu view goes through a guard that first checks the AppCompat
                // item class can be loaded; a view whose class is merely named ActionMenuView is
                // the framework one, and any other view gets no listener.
                if (elementItem.getElementView() instanceof ActionMenuView) {
                    AppCompatSaveOneSupportMenuClickListener.setSupportOnMenuItemClickListener(elementItem);
                } else if (elementItem.getElementView().getClass().getSimpleName().equals("ActionMenuView")) {
                    // For the framework menu view the hook depends on the activity type: AppCompat
                    // activities get a menu item click listener, others a callback on the
                    // activity's window, so activity must be non-null on this path.
                    if (activity instanceof AppCompatActivity) {
                        OneOnMenuItemClickListener.setOnMenuItemClickListener(elementItem);
                    } else {
                        OneOnMenuItemClickCallback.setOnMenuItemClickCallback(elementItem, activity.getWindow());
                    }
                }
                break;
            case "AMIV":
                if(elementItem.getParentElement() != null) {
                    setTrackedListener(elementItem.getParentElement(),activity);
                }
                break;
            case "TH":
            case "FTH":
                OneOnTabChangeListener.setOnTabChangeListener(elementItem);
                break;
            default:
                OneOnClickListener.setOneClickListener(elementItem);
                break;
        }
    }
}
