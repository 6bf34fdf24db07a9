/*
 * Contract for attaching capture behaviour to a view and later detaching it.
 */
package com.quatato.captures;

import android.view.View;

public interface InjectableEjectable<T, V> {
    void inject(View view, String elementId, String interactionPath);

    void eject(View view) throws ClassCastException;
}
