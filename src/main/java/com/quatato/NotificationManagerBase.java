/*
 * Holds the shared One instance for managers that accept notifications of type T.
 */
package com.quatato;

abstract class NotificationManagerBase<T> {
    protected final One one;

    public NotificationManagerBase(One one) {
        this.one = one;
    }

    abstract void addNotification(T notification);
}
