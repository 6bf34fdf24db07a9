/*
 * Listener notified with the new TID string when it updates.
 */
package com.quatato.interfaces;

public interface OneTidUpdateListener {
    void oneTidUpdate(String tid);
}
