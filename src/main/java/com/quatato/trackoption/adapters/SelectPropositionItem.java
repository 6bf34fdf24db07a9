/*
 * Holds the one current selection shared across the app's lists in a single static instance: a
 * proposition with the row view showing it, an activity type, or an attribute data. Each update
 * method builds a new instance carrying only its own value and installs it as the static one.
 * Setting one kind therefore drops the others, and callers must call getInstance again to see the
 * change. clear empties the current instance and drops the static reference, after which
 * getInstance creates an empty one.
 */
package com.quatato.trackoption.adapters;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quatato.R;
import com.quatato.connectivity.entitys.ActivityTypeItem;
import com.quatato.connectivity.entitys.AttributeData;
import com.quatato.connectivity.entitys.Proposition;

public class SelectPropositionItem {
  private Proposition proposition;
  private ActivityTypeItem activityType;
  private AttributeData attributeData;
  private View viewItemProposition;

  private static SelectPropositionItem selectPropositionItem;

  public static SelectPropositionItem getInstance() {
    if (selectPropositionItem == null) {
      selectPropositionItem = new SelectPropositionItem();
    }

    return selectPropositionItem;
  }

  public void updateSelectProposition(Proposition proposition, View viewItemProposition) {
    selectPropositionItem = new SelectPropositionItem(proposition, viewItemProposition);
  }

  public void updateSelectActivityType(ActivityTypeItem activityType) {
    selectPropositionItem = new SelectPropositionItem(activityType);
  }

  public void updateSelectDataAttribute(AttributeData attributeData) {
    selectPropositionItem = new SelectPropositionItem(attributeData);
  }

  private SelectPropositionItem() {
    //EMTY
  }

  private SelectPropositionItem(AttributeData attributeData) {
    this.attributeData = attributeData;
  }

  private SelectPropositionItem(ActivityTypeItem activityType) {
    this.activityType = activityType;
  }

  private SelectPropositionItem(Proposition proposition, View viewItemProposition) {
    this.proposition = proposition;
    this.viewItemProposition = viewItemProposition;
  }
  /**
   * True when the current instance was built with non-null attribute data.
   */
  public boolean isDynamic() {
    return attributeData != null;
  }

  public Proposition getProposition() {
    return proposition;
  }

  public ActivityTypeItem getActivityType() {
    return activityType;
  }

  public AttributeData getAttributeData() {
    return attributeData;
  }

  /**
   * Unchecks the radio in the saved row unless it is the button passed in, so the button that is
   * just being checked keeps its state.
   */
  public void uncheckProposition(@Nullable CompoundButton radioButton) {
    if ((viewItemProposition != null)) {
      RadioButton presavedButton =
              (RadioButton) viewItemProposition.findViewById(R.id.proposition_radiobutton);
      if (radioButton != presavedButton) {
        presavedButton.setChecked(false);
      }
    }
  }

  /**
   * This object's own fields are cleared too, so references obtained earlier also read as empty.
   */
  public void clear() {
    activityType = null;
    proposition = null;
    attributeData = null;
    viewItemProposition = null;
    selectPropositionItem = null;
  }
}
