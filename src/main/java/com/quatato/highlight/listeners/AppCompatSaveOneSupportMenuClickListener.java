package com.quatato.highlight.listeners;

import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

/**
 * Class is created to prevent failing with ClassNotFound of  "android.support.v7.view.menu.ActionMenuItemView"
 * class for apps with Toolbar's menu items used with AppCompat version older than 24.0.0
 */
class AppCompatSaveOneSupportMenuClickListener {

    private static final String ACTION_MENU_ITEM_VIEW_FULL_CLASS_NAME = "android.support.v7.view.menu.ActionMenuItemView";

    /**
     * Sets the support menu item click listener when the AppCompat ActionMenuItemView class is available
     * @param elementItem - ActionMenuView represented by ElementItem
     */
    static void setSupportOnMenuItemClickListener(ElementItem elementItem) {
        // The support listener class is reached only when the lookup succeeds, so apps without the
        // ActionMenuItemView class get a debug log instead of a class loading failure.
        if(checkCompatibleAppCompatUsed()) {
            OneSupportOnMenuItemClickListener.setSupportOnMenuItemClickListener(elementItem);
        } else {
            QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL, "One SKD doesn't support toolbars used with AppCompat version < 24.0.0");
        }
    }


    /**
     * Checks if the AppCompat ActionMenuItemView class can be loaded
     * @return - true when the class is found, false otherwise
     */
    private static boolean checkCompatibleAppCompatUsed() {
        boolean isCompatible = false;
        try {
            // The lookup runs on every call and is not cached. Any exception it throws counts as
            // the class being absent.
            Class.forName(ACTION_MENU_ITEM_VIEW_FULL_CLASS_NAME);
            isCompatible = true;
        } catch (Exception e) {
        }
        return isCompatible;
    }
}
