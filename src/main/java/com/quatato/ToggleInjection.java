package com.quatato;

/**
 * An injected handler that can be switched on and off.
 */
public interface ToggleInjection {

    void enable();

    void disable();
}
