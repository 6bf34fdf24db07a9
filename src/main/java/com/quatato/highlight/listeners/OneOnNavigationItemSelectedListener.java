/*
 * Tracks NavigationView item selections without a compile-time dependency on its library.
 * findListenerField scans the view's class hierarchy for the first field whose type is a nested
 * OnNavigationItemSelectedListener interface, and that field's value is the app's listener. A
 * dynamic proxy of that interface type, handled by this class, is set through the setter found by
 * name, and the handler is recorded with updateViewMeta. If the field already holds such a proxy,
 * only the element item changes. Reflection failures in setup or removal are logged, not thrown.
 */
package com.quatato.highlight.listeners;

import android.view.MenuItem;
import android.view.View;

import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps the item selected listener of a design library NavigationView. The SDK does not depend
 * on that library, so the view and its listener interface are reached by name: the installed
 * listener is a proxy that reports the selected item's element, then asks the app's listener.
 */
public class OneOnNavigationItemSelectedListener extends OneBaseListener implements InvocationHandler {

    private static final String LISTENER_INTERFACE = "OnNavigationItemSelectedListener";
    private static final String SETTER = "setNavigationItemSelectedListener";

    private final Object oldListener;

    public static void setOnNavigationItemSelectedListener(ElementItem elementItem) {
        // The view's class is not checked here; any view works if its hierarchy has a matching
        // listener field.
        if (elementItem == null || elementItem.getElementView() == null) {
            return;
        }
        View navigationView = elementItem.getElementView();
        try {
            // Searched from the view's own class upward, taking the first matching field in
            // declaration order.
            Field listenerField = findListenerField(navigationView.getClass());
            if (listenerField == null) {
                QuatatoLogger.errorLog("No navigation item listener found in " + navigationView.getClass().getName());
                return;
            }
            // This is null when the app has set no listener, and the proxy then answers on its
            // own.
            Object oldListener = listenerField.get(navigationView);
            if (oldListener != null && Proxy.isProxyClass(oldListener.getClass())
                    && Proxy.getInvocationHandler(oldListener) instanceof OneOnNavigationItemSelectedListener) {
                ((OneOnNavigationItemSelectedListener) Proxy.getInvocationHandler(oldListener)).setElementItem(elementItem);
            } else {
                // The proxy implements exactly the field's declared type, so the setter that takes
                // that type accepts it.
                Class<?> listenerType = listenerField.getType();
                OneOnNavigationItemSelectedListener handler = new OneOnNavigationItemSelectedListener(oldListener, elementItem);
                // The interface's own class loader is used so the proxy class can see the
                // interface.
                Object newListener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, handler);
                setListener(navigationView, listenerType, newListener);
                updateViewMeta(navigationView, handler);
            }
        } catch (Exception e) {
            QuatatoLogger.errorLog("Navigation item tracking could not be set: " + e.getMessage());
        }
    }

    private static Field findListenerField(Class<?> cls) {
        for (; cls != null; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                // Matches a nested interface by its binary name. For example, a field typed
                // Outer.OnNavigationItemSelectedListener has a type name ending in
                // "Outer$OnNavigationItemSelectedListener", while a top-level interface of that
                // name does not match.
                if (field.getType().getName().endsWith("$" + LISTENER_INTERFACE)) {
                    // Made accessible so the private field can be read, both in setup and when
                    // finding the type again in removeListener.
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static void setListener(View navigationView, Class<?> listenerType, Object listener) throws Exception {
        // getMethod finds only a public method whose parameter type is exactly the listener type.
        navigationView.getClass().getMethod(SETTER, listenerType).invoke(navigationView, listener);
    }

    private OneOnNavigationItemSelectedListener(Object oldListener, ElementItem elementItem) {
        this.oldListener = oldListener;
        this.elementItem = elementItem;
    }

    /**
     * onNavigationItemSelected(MenuItem) is reported and then answered by the app's listener
     * (false when there is none, as the view does without a listener).
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString are answered by the handler itself, so they work even when
        // there is no app listener.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        // Any one-argument call with a MenuItem is reported before the app's listener sees it.
        if (args != null && args.length == 1 && args[0] instanceof MenuItem) {
            OneOnMenuItemClickListener.reportMenuItem(this, elementItem, (MenuItem) args[0]);
        }
        if (oldListener == null) {
            // Any method that doesn't return boolean gets null, which is also the result for void
            // methods.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }
        try {
            return method.invoke(oldListener, args);
        } catch (InvocationTargetException e) {
            // Rethrows the app listener's own exception instead of the reflection wrapper.
            throw e.getCause();
        }
    }

    @Override
    void removeListener(View view) throws ClassCastException {
        try {
            Field listenerField = findListenerField(view.getClass());
            if (listenerField != null) {
                // oldListener may be null, in which case the view is left with no listener, as it
                // had before wrapping.
                setListener(view, listenerField.getType(), oldListener);
            }
        } catch (Exception e) {
            QuatatoLogger.errorLog("Navigation item tracking could not be removed: " + e.getMessage());
        }
    }
}
