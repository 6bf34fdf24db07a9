/*
 * Contract for a loader that must be given its consumer before load is called.
 */
package com.quatato.model;

public interface DataLoader<T> {
    void setDataConsumer(T dataConsumer);
    void load();
}
