package com.quatato.highlight.listeners;

import android.view.View;
import android.widget.RadioGroup;

import com.quatato.utils.ElementItem;
import com.quatato.utils.QuatatoLogger;

import java.lang.reflect.Field;

/**
 * Wraps a RadioGroup's checked change listener: a new selection is reported as a tap on the
 * group, then handed to the app's listener.
 */
public class OneOnCheckedChangeListener extends OneBaseListener implements RadioGroup.OnCheckedChangeListener {

    private final RadioGroup.OnCheckedChangeListener oldListener;

    public static void setOnCheckedChangeListener(ElementItem elementItem) {
        if (elementItem == null || !(elementItem.getElementView() instanceof RadioGroup)) {
            return;
        }
        RadioGroup radioGroup = (RadioGroup) elementItem.getElementView();
        RadioGroup.OnCheckedChangeListener oldListener = getOnCheckedChangeListener(radioGroup);
        if (oldListener instanceof OneOnCheckedChangeListener) {
            ((OneOnCheckedChangeListener) oldListener).setElementItem(elementItem);
        } else {
            OneOnCheckedChangeListener newListener = new OneOnCheckedChangeListener(oldListener, elementItem);
            radioGroup.setOnCheckedChangeListener(newListener);
            updateViewMeta(radioGroup, newListener);
        }
    }

    /**
     * RadioGroup has no getter for its listener, so it is read from the private field.
     */
    public static RadioGroup.OnCheckedChangeListener getOnCheckedChangeListener(RadioGroup radioGroup) {
        return (RadioGroup.OnCheckedChangeListener) readField(radioGroup, "mOnCheckedChangeListener");
    }

    /**
     * Reads the named field from the nearest class of the target's hierarchy that declares it;
     * null when there is none or it can't be read.
     */
    static Object readField(Object target, String fieldName) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (Exception e) {
                QuatatoLogger.errorLog("Reflection: can't read " + fieldName + ". " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    private OneOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener oldListener, ElementItem elementItem) {
        this.oldListener = oldListener;
        this.elementItem = elementItem;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId != View.NO_ID) {
            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, "Intercept check: " + elementItem.getPath());
            onElementClick(elementItem);
        }
        if (oldListener != null) {
            oldListener.onCheckedChanged(group, checkedId);
        }
    }

    @Override
    void removeListener(View view) throws ClassCastException {
        ((RadioGroup) view).setOnCheckedChangeListener(oldListener);
    }
}
