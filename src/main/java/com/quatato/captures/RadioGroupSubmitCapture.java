/*
 * Replaces a RadioGroup's checked-change listener with itself: each change is passed first to the
 * earlier listener, then submitted as the checked button's text. Ejecting puts the earlier
 * listener back.
 */
package com.quatato.captures;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quatato.highlight.listeners.OneOnCheckedChangeListener;
import com.quatato.utils.QuatatoLogger;

public class RadioGroupSubmitCapture extends RapidChangesFilterCapture<RadioGroup.OnCheckedChangeListener, RadioGroup>
        implements RadioGroup.OnCheckedChangeListener {

    protected RadioGroupSubmitCapture(String elementId, String interactionPath) {
        super(elementId, interactionPath);
    }

    @Override
    protected RadioGroup.OnCheckedChangeListener extractDelegate(RadioGroup view) {
        return OneOnCheckedChangeListener.getOnCheckedChangeListener(view);
    }

    @Override
    public void inject(View view, String elementId, String interactionPath) {
        if (!RadioGroup.class.isAssignableFrom(view.getClass())) {
            QuatatoLogger.errorLog("View should be a RadioGroup sibling");
        }
        final RadioGroup radioGroup = (RadioGroup) view;
        // The listener currently on the group becomes the delegate.
        final RadioGroup.OnCheckedChangeListener listener = extractDelegate(radioGroup);
        // If this capture is already installed, it must not become its own delegate, which would
        // recurse on every change.
        if (listener != this) {
            this.delegate = listener;
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void eject(View view) throws ClassCastException {
        // After the base eject, the earlier listener is reinstalled on the group.
        super.eject(view);
        ((RadioGroup) view).setOnCheckedChangeListener(delegate);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (delegate != null) delegate.onCheckedChanged(group, checkedId);
        RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
        // When no button matches the id, as when the selection is cleared, an empty string is
        // submitted.
        if (checkedRadioButton != null) submit(checkedRadioButton.getText().toString(), true);
        else submit("", true);
    }
}
