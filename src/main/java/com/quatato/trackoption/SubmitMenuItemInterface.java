package com.quatato.trackoption;

import android.view.MenuItem;

/**
 * A picker screen whose submit menu item is enabled only while something is picked.
 */
public interface SubmitMenuItemInterface {

    void updateMenuState();

    void setSubmitMenuItem(MenuItem submitMenuItem);
}
