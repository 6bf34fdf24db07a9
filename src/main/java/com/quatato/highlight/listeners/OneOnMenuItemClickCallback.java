/*
 * Catches action bar item taps by replacing the window's Window.Callback with a dynamic proxy
 * whose handler is this class. Every callback method goes through invoke. An onMenuItemSelected
 * call carrying a MenuItem is first reported through OneOnMenuItemClickListener.reportMenuItem,
 * and then every call is forwarded to the original callback with its result or exception returned
 * unchanged. Installing on a window that already holds such a proxy only swaps the element item.
 */
package com.quatato.highlight.listeners;

import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.quatato.utils.ElementItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * For activities whose action bar menu reaches the app only through the window callback: the
 * window gets a proxy of its callback that reports tapped action bar items, then passes every
 * call on to the original callback.
 */
public class OneOnMenuItemClickCallback extends OneBaseListener implements InvocationHandler {

    private static final String MENU_ITEM_SELECTED = "onMenuItemSelected";

    private final Window.Callback oldCallback;
    private final Window window;

    public static void setOnMenuItemClickCallback(ElementItem elementItem, Window window) {
        // Without a window callback there is nothing to forward to, so no proxy is installed.
        if (elementItem == null || elementItem.getElementView() == null || window == null || window.getCallback() == null) {
            return;
        }
        Window.Callback callback = window.getCallback();
        // A proxy is recognised as ours only when its invocation handler is this class, so another
        // library's proxy is wrapped instead of reused.
        if (Proxy.isProxyClass(callback.getClass()) && Proxy.getInvocationHandler(callback) instanceof OneOnMenuItemClickCallback) {
            ((OneOnMenuItemClickCallback) Proxy.getInvocationHandler(callback)).setElementItem(elementItem);
        } else {
            OneOnMenuItemClickCallback handler = new OneOnMenuItemClickCallback(callback, window, elementItem);
            window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                    new Class<?>[]{Window.Callback.class}, handler));
            // The handler is recorded on the element's view rather than on the window, so ejecting
            // that view reaches removeListener.
            updateViewMeta(elementItem.getElementView(), handler);
        }
    }

    private OneOnMenuItemClickCallback(Window.Callback oldCallback, Window window, ElementItem elementItem) {
        this.oldCallback = oldCallback;
        this.window = window;
        this.elementItem = elementItem;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The call is onMenuItemSelected(int featureId, MenuItem item), so the item is the second
        // of two arguments.
        if (MENU_ITEM_SELECTED.equals(method.getName()) && args != null && args.length == 2 && args[1] instanceof MenuItem) {
            OneOnMenuItemClickListener.reportMenuItem(this, elementItem, (MenuItem) args[1]);
        }
        try {
            // Object methods such as equals and hashCode also go to the original callback.
            return method.invoke(oldCallback, args);
        } catch (InvocationTargetException e) {
            // Unwrapping makes callers see the callback's own exception rather than the reflection
            // wrapper.
            throw e.getCause();
        }
    }

    @Override
    void removeListener(View view) throws ClassCastException {
        // The window is restored only while this proxy is still its callback, so a callback set
        // later by other code is not overwritten.
        if (Proxy.isProxyClass(window.getCallback().getClass()) && Proxy.getInvocationHandler(window.getCallback()) == this) {
            window.setCallback(oldCallback);
        }
    }
}
