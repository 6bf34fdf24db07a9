/*
 * Recognises the sticky-list-headers WrapperView by class name and pulls its wrapped item view out
 * through reflection on the private mItem field. Because the lookup uses only strings, the library
 * is needed only at run time, not when compiling. Lookup failures are logged and yield null.
 */
package com.quatato.librarySupportHandlers;

import android.view.View;

import com.quatato.utils.QuatatoLogger;

import java.lang.reflect.Field;

public class StickyListHeadesSupportHelper {
    public static boolean isViewWrapped(View view) {
        // Anonymous and local classes have no canonical name
        String className = view.getClass().getCanonicalName();
        // Uses contains rather than equals, so any canonical name with this text inside it also
        // matches; a null name gives false.
        return className != null && className.contains("se.emilsjolander.stickylistheaders.WrapperView");
    }

    public static View getItemViewFromWrapperView(Object wrapperView) {
        // Stays null whenever one of the caught reflection failures occurs.
        View result = null;
        try {
            Field itemField = Class.forName("se.emilsjolander.stickylistheaders.WrapperView").getDeclaredField("mItem");
            if (itemField != null) {
                itemField.setAccessible(true);
                // Pass only an object that isViewWrapped accepted; get throws
                // IllegalArgumentException for other types, and that exception is not caught here.
                result = (View) itemField.get(wrapperView);
            }
        } catch (NoSuchFieldException ne) {
            QuatatoLogger.errorLog("StickyListHeadesSupportHelper - Reflection: No Such Field. " + ne.getMessage());
        } catch (IllegalAccessException iae) {
            QuatatoLogger.errorLog("StickyListHeadesSupportHelper - Reflection: Illegal Access. " + iae.getMessage());
        } catch (ClassNotFoundException cfe) {
            QuatatoLogger.errorLog("StickyListHeadesSupportHelper - Reflection: Class Not Found. " + cfe.getMessage());
        }
        return result;
    }
}
