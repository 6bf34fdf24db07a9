package com.quatato;

import android.view.View;

import java.util.List;

/**
 * Orders interaction root views.
 */
public interface InteractionsSorter {

    List<View> sortInteractionViews(List<View> interactions);
}
