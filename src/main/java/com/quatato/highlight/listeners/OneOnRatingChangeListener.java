package com.quatato.highlight.listeners;

import android.view.View;
import android.widget.RatingBar;

import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

/**
 * <p>This Class is an implementation of the RatingBar.OnRatingBarChangeListener interface.</p>
 * <p>It is designed to be setup as a new listener of rating bar change events, intercepting
 * rating change events and adding to the Quatato model before handing on the event to the
 * existing listener if one has already been added.</p>
 *
 * @see com.quatato.highlight.listeners.OneBaseListener
 */
public class OneOnRatingChangeListener extends OneBaseListener implements RatingBar.OnRatingBarChangeListener {

    /**
     * Listener that was on the bar before this one, or null. Each change is forwarded to it, and
     * removeListener puts it back.
     */
    private final RatingBar.OnRatingBarChangeListener oldChangeListener;

    /**
     * @param elementItem the ElementItem whose RatingBar gets a OneOnRatingChangeListener
     */
    public static void setOneOnRatingChangeListener(ElementItem elementItem) {

        // With no item or no view, nothing is installed. A non-RatingBar view makes the cast below
        // throw ClassCastException.
        if(elementItem==null || elementItem.getElementView()==null) return;

        RatingBar.OnRatingBarChangeListener oldListener = ((RatingBar) elementItem.getElementView()).getOnRatingBarChangeListener();

        // If one of these is already installed, only its element item is replaced. This avoids
        // nesting listeners that would record one change several times.
        if (oldListener != null && oldListener instanceof OneOnRatingChangeListener) {
            ((OneOnRatingChangeListener) oldListener).setElementItem(elementItem);
        }else {
            OneOnRatingChangeListener newListener = new OneOnRatingChangeListener(oldListener, elementItem);
            // replaces the rating bar's change listener with the new OneOnRatingChangeListener instance
            ((RatingBar) elementItem.getElementView()).setOnRatingBarChangeListener(newListener);
            // View meta is given the same instance that was just set on the bar.
            updateViewMeta(elementItem.getElementView(), newListener);

        }

    }

    /**
     * OneOnRatingChangeListener's constructor
     *
     * @param oldListener the RatingBar.OnRatingBarChangeListener object that was set to handle
     *                    rating bar change events prior to OneOnRatingChangeListener creation
     * @param elementItem the ElementItem detailing the element handling the rating change event
     *                    being listened to
     */
    public OneOnRatingChangeListener(RatingBar.OnRatingBarChangeListener oldListener,
                                    ElementItem elementItem){
        // updates the corresponding field to its argument
        this.elementItem = elementItem;
        this.oldChangeListener = oldListener;
    }

    /**
     * Implements a callback method, onRatingChanged for the RatingBar.OnRatingBarChangeListener interface.
     *
     * Passes the intercepted rating change event on as a click on elementItem, then hands the
     * event to the previously set OnRatingBarChangeListener, if any.
     *
     * @param ratingBar the RatingBar object onRatingChanged() was called on
     * @param rating a float containing the current rating level
     * @param fromUser a boolean flag telling whether the rating change was initiated by the user
     */
    @Override
    public void onRatingChanged(final RatingBar ratingBar, float rating, boolean fromUser) {
        // logs the intercepted rating change
        QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Intercept click: " + elementItem.getPath());
        // Every rating change is recorded as a click on the bar itself, including changes not made
        // by the user, since fromUser is not checked.
        onElementClick(elementItem);

        // The previous listener runs after recording and gets the unchanged bar, rating and
        // fromUser values.
        if (oldChangeListener != null)
            oldChangeListener.onRatingChanged(ratingBar, rating, fromUser);

    }

    /**
     * Removes OneOnRatingChangeListener as the RatingBar.OnRatingBarChangeListener object to handle
     * rating change events and resets the View's OnRatingBarChangeListener field
     *
     * @param view The View corresponding to the element possessing the OneOnRatingChangeListener
     */
    @Override
    void removeListener(View view) throws ClassCastException {
        ((RatingBar) view).setOnRatingBarChangeListener(oldChangeListener);
    }
}
