/*
 * Wraps a RatingBar's change listener so that each rating change still reaches the app's own
 * listener and is then submitted as text through the debounced path of the parent class. inject
 * saves the current listener as the delegate and installs this object in its place. eject first
 * lets the parent cancel a just-scheduled send and then puts the saved listener back.
 */
package com.quatato.captures;

import android.view.View;
import android.widget.RatingBar;

import com.quatato.utils.QuatatoLogger;

public class RatingBarOnSubmitCapture
        extends RapidChangesFilterCapture<RatingBar.OnRatingBarChangeListener, RatingBar>
        implements RatingBar.OnRatingBarChangeListener{
    private static final String LISTENER_FIELD_NAME = "mOnRatingBarChangeListener";

    protected RatingBarOnSubmitCapture(String elementId, String interactionPath) {
        super(elementId, interactionPath);
    }

    @Override
    protected RatingBar.OnRatingBarChangeListener extractDelegate(RatingBar v) {
        return v.getOnRatingBarChangeListener();
    }

    @Override
    public void inject(View relatedView, String elementId, String interactionPath) {
        if(!(relatedView instanceof RatingBar)){
            QuatatoLogger.errorLog("View should be a sibling of RatingBar");
        }
        RatingBar targetView = (RatingBar)relatedView;
        RatingBar.OnRatingBarChangeListener extractedDelegate = this.extractDelegate(targetView);
        if(extractedDelegate != this){
            //Skip wrapping when this capture is already installed as the listener
            this.delegate = extractedDelegate;
            targetView.setOnRatingBarChangeListener(this);
        }
    }

    @Override
    public void eject(View relativeView) throws ClassCastException{
        // The parent check must run before the listener is swapped back, so that a send scheduled
        // under 150 ms ago is dropped.
        super.eject(relativeView);
        ((RatingBar)relativeView).setOnRatingBarChangeListener(delegate);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if(delegate != null)
            delegate.onRatingChanged(ratingBar,rating,fromUser);
        // The delegate is called before submitting; a rating of 3.5 is submitted as "3.5" with
        // tracking false.
        this.submit(String.valueOf(rating));
    }
}
