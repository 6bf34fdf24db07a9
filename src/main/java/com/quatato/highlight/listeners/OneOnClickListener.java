/*
 * Wraps a view's existing click listener so each click is reported for tracking and then passed on
 * unchanged. Since View exposes no getter for its click listener, the current one is read by
 * reflection from View's internal fields, choosing the field layout by API level, and kept so
 * removeListener can put it back.
 */
package com.quatato.highlight.listeners;

import android.os.Build;
import android.view.View;

import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

import java.lang.reflect.Field;

public class OneOnClickListener extends OneBaseListener implements View.OnClickListener {

    /**
     * Listener present before injection, possibly null; called after reporting and restored on
     * ejection.
     */
    private final View.OnClickListener oldClickListener;

    public static void setOneClickListener(ElementItem elementItem) {
        if (elementItem != null && elementItem.getElementView() != null) {
            View.OnClickListener oldClickListener = getOnClickListener(elementItem.getElementView());
            // If the view already carries a wrapper, only its element is updated, so repeated
            // calls don't stack wrappers and report one click twice.
            if (oldClickListener != null && oldClickListener instanceof OneOnClickListener) {
                ((OneOnClickListener) oldClickListener).setElementItem(elementItem);
            } else {
                OneOnClickListener quatatoClickListener = new OneOnClickListener(oldClickListener, elementItem);
                // View.setOnClickListener also makes a non-clickable view clickable.
                elementItem.getElementView().setOnClickListener(quatatoClickListener);
                updateViewMeta(elementItem.getElementView(), quatatoClickListener);
            }

        }
    }

    public OneOnClickListener(View.OnClickListener oldClickListener, ElementItem elementItem) {
        this.oldClickListener = oldClickListener;
        this.elementItem = elementItem;
    }

    @Override
    public void onClick(View v) {
        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Intercept click: " + elementItem.getPath());
        // Reporting runs before the app's own handler, so captured values reflect the state before
        // that handler acts.
        onElementClick(elementItem);
        if (oldClickListener != null) {
            oldClickListener.onClick(v);
        }
    }


    /**
     * Returns null when the view has no click listener or when reflection fails; either way
     * setOneClickListener then installs a wrapper with nothing to delegate to.
     */
    public static View.OnClickListener getOnClickListener(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getOnClickListenerV14(view);
        } else {
            return getOnClickListenerV(view);
        }
    }

    private static View.OnClickListener getOnClickListenerV(View view) {
        View.OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        try {
            // Before API 14 the listener is a field declared directly on View.
            Field field = Class.forName(viewStr).getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            retrievedListener = (View.OnClickListener) field.get(view);
        } catch (NoSuchFieldException ex) {
            QuatatoLogger.errorLog("OneOnClickListener - Reflection: No Such Field. " + ex.getMessage());
        } catch (IllegalAccessException ex) {
            QuatatoLogger.errorLog("OneOnClickListener - Reflection: Illegal Access. " + ex.getMessage());
        } catch (ClassNotFoundException ex) {
            QuatatoLogger.errorLog("OneOnClickListener - Reflection: Class Not Found. " + ex.getMessage());
        }
        return retrievedListener;
    }

    // From API 14 the click listener is held in the View's ListenerInfo object
    private static View.OnClickListener getOnClickListenerV14(View view) {
        View.OnClickListener retrievedListener = null;
        String viewPath = "android.view.View";
        String listenerInfoPath = "android.view.View$ListenerInfo";
        String listenerInfoName = "mListenerInfo";
        String onClickListenerName = "mOnClickListener";
        try {
            Field listenerField = Class.forName(viewPath).getDeclaredField(listenerInfoName);
            Object listenerInfo = null;
            if (listenerField != null) {
                listenerField.setAccessible(true);
                // If the view has no ListenerInfo object, the result stays null and the click
                // field is not read.
                listenerInfo = listenerField.get(view);
            }
            Field clickListenerField = Class.forName(listenerInfoPath).getDeclaredField(onClickListenerName);
            if (clickListenerField != null && listenerInfo != null) {
                retrievedListener = (View.OnClickListener) clickListenerField.get(listenerInfo);
            }
        } catch (NoSuchFieldException ex) {
            QuatatoLogger.errorLog("OneOnClickListenerV14 - Reflection: No Such Field. " + ex.getMessage());
        } catch (IllegalAccessException ex) {
            QuatatoLogger.errorLog("OneOnClickListenerV14 - Reflection: Illegal Access. " + ex.getMessage());
        } catch (ClassNotFoundException ex) {
            QuatatoLogger.errorLog("OneOnClickListenerV14 - Reflection: Class Not Found. " + ex.getMessage());
        }
        return retrievedListener;
    }

    @Override
    void removeListener(View view) throws ClassCastException {
        // Restores the original listener, or clears it when there was none.
        view.setOnClickListener(oldClickListener);
    }
}
