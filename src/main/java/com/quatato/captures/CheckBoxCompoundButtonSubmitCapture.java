/*
 * Wraps a compound button's checked-change listener so that each toggle is reported through submit
 * as "ON" or "OFF". inject reads the listener already set on the button by reflection, keeps it as
 * the delegate and installs this capture in its place. onCheckedChanged forwards to that delegate
 * first and then submits, and eject puts the delegate back.
 */
package com.quatato.captures;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quatato.utils.QuatatoLogger;

import java.lang.reflect.Field;

/**
 * Submit capture for {@link android.widget.CheckBox}
 * Utilizes generic {link CompoundButton#OnCheckedChangeListener}
 */
public class CheckBoxCompoundButtonSubmitCapture
        extends RapidChangesFilterCapture<CompoundButton.OnCheckedChangeListener, CompoundButton>
        implements CompoundButton.OnCheckedChangeListener {

    private static final String CHECKED_CHANGE_LISTENER_FIELD_NAME = "mOnCheckedChangeListener";

    protected CheckBoxCompoundButtonSubmitCapture(String elementId, String interactionPath) {
        super(elementId, interactionPath);
    }

    @Override
    public void inject(View view, String elementId, String interactionPath) {
        if (!CompoundButton.class.isAssignableFrom(view.getClass())) {
            QuatatoLogger.errorLog("View should be a CheckBox sibling");
            return;
        }
        CompoundButton compoundButton = (CompoundButton) view;
        CompoundButton.OnCheckedChangeListener extractedDelegate = extractDelegate(compoundButton);
        // Skips wrapping again when this capture is already installed; otherwise the delegate
        // would point to itself and recurse on every change.
        if (extractedDelegate != this) {
            this.delegate = extractedDelegate;
            compoundButton.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void eject(View view) throws ClassCastException {
        super.eject(view);
        ((CompoundButton) view).setOnCheckedChangeListener(delegate);
    }

    @Override
    protected CompoundButton.OnCheckedChangeListener extractDelegate(CompoundButton view) {
        Class<? extends CompoundButton> curClass = view.getClass();
        Field field;
        try {
            // The listener field is declared on CompoundButton itself, and getDeclaredField does
            // not search superclasses. So the loop climbs from the runtime class, for example
            // CheckBox, up to CompoundButton first.
            while (true) {
                if (curClass == CompoundButton.class) {
                    break;
                }
                curClass = (Class<? extends CompoundButton>) curClass.getSuperclass();
            }

            field = curClass.getDeclaredField(CHECKED_CHANGE_LISTENER_FIELD_NAME);
            field.setAccessible(true);

            return (CompoundButton.OnCheckedChangeListener) field.get(view);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (delegate != null) {
            delegate.onCheckedChanged(buttonView, isChecked);
        }
        // Only a RadioButton becoming checked passes true as the second submit argument.
        // Unchecking, or a change on any other compound button, passes false.
        if (isChecked && buttonView instanceof RadioButton) {
            submit(isChecked ? "ON" : "OFF", true);
        } else {
            submit(isChecked ? "ON" : "OFF", false);
        }
    }
}
