/*
 * Shows propositions as a list where entries with the group id become plain header rows and all
 * others become rows with a radio button and a child arrow. The chosen proposition is kept in the
 * shared SelectPropositionItem rather than here. getView therefore restores each row's checked
 * state by comparing ids with it and re-registers the row view there. Each radio's listener moves
 * the selection in SelectPropositionItem, unchecks the previously saved row, recolours the name,
 * and enables or disables the submit menu item when one has been set.
 */
package com.quatato.trackoption.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.quatato.R;
import com.quatato.connectivity.entitys.Proposition;

public class PropositionArrayAdapter extends ArrayAdapter<Proposition> {

  private Context context;
  /**
   * Same items as the adapter holds, indexed by position in getView and in the radio listeners;
   * replaced on every non-null addAll.
   */
  private Proposition[] propositions;
  private ColorStateList defaultColorStateList;
  private MenuItem submitMenuItem;

  /**
   * Literal text stripped from group header names, so "Apath_separatorB" is shown as "AB".
   */
  public static final String PATH_SEPARATOR = "path_separator";

  public PropositionArrayAdapter(Context context, int resource, Proposition[] propositions) {
    super(context, resource);
    addAll(propositions);
    this.context = context;
  }

  public PropositionArrayAdapter(Context context, int resource) {
    super(context, resource);
    this.context = context;
  }

  public void setSubmitMenuItem(MenuItem submitMenuItem) {
    this.submitMenuItem = submitMenuItem;
  }

  @Override
  public void addAll(Proposition... items) {
    // A null array leaves the current items untouched.
    if (items != null) {
      clear();
      super.addAll(items);
      this.propositions = items;
    }
  }

  @Override
  public View getView(final int position, final View convertView, ViewGroup parent) {
    View itemView = null;
    // Header rows are recognised by this fixed id.
    boolean isGroup = propositions[position].getId().equals("SEARCH_GROUP_ID");
    LayoutInflater layoutInflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    ViewHolder holder;

    // A new row is inflated on every call, so nothing from a previous binding needs resetting.
    if (isGroup) {
      holder = new ViewHolder();
      itemView =
              layoutInflater.inflate(R.layout.oneres_proposition_list_header, parent, false);
      itemView.setClickable(false);
      holder.propositionName = (AppCompatTextView) itemView.findViewById(R.id.text_proposition);
      itemView.setTag(holder);
    } else {
      holder = new ViewHolder();
      itemView = layoutInflater.inflate(R.layout.oneres_list_item_proposition, parent, false);
      holder.propositionName = (AppCompatTextView) itemView.findViewById(R.id.text_proposition);
      holder.propositionCheckBox =
              (AppCompatRadioButton) itemView.findViewById(R.id.proposition_radiobutton);
      if (defaultColorStateList == null) {
        defaultColorStateList = holder.propositionName.getTextColors();
      }
      itemView.setTag(holder);
    }

    if (isGroup) {
      holder.propositionName.setText(propositions[position].getName().replaceAll(PATH_SEPARATOR, ""));
    } else {
      holder.propositionName.setText(propositions[position].getName());
      // The listener is detached before setChecked so restoring the saved state here does not run
      // the selection logic below and touch the menu item.
      holder.propositionCheckBox.setOnCheckedChangeListener(null);
      if ((propositions[position].getChildren() == null)
              || (propositions[position].getChildren().length == 0)) {
        // The arrow is hidden, keeping its space, when the proposition has no children.
        itemView.findViewById(R.id.proposition_child_arrow).setVisibility(View.INVISIBLE);
      }
      if ((SelectPropositionItem.getInstance().getProposition() != null)
              && propositions[position].getId().equals(SelectPropositionItem.getInstance()
              .getProposition().getId())) {
        holder.propositionCheckBox.setChecked(true);
        holder.propositionName
                .setTextColor(context.getResources().getColor(android.R.color.white));
        // Registers this freshly inflated view as the selected row, so a later uncheckProposition
        // reaches the radio now on screen; this replaces the shared instance with one holding only
        // the proposition and view.
        SelectPropositionItem.getInstance().updateSelectProposition(propositions[position],
                itemView);
      } else {
        holder.propositionCheckBox.setChecked(false);
        holder.propositionName.setTextColor(defaultColorStateList);
      }
      // Final copies let the anonymous listener reach this row's view and holder.
      final View itemViewRef = itemView;
      final ViewHolder viewHolder = holder;
      holder.propositionCheckBox.
              setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                  Proposition selectProposition =
                          SelectPropositionItem.getInstance().getProposition();
                  if (checked) {
                    // Checking the proposition that is already selected changes nothing; otherwise
                    // the old row's radio is unchecked, unless it is this very button, before the
                    // new proposition is stored.
                    if ((selectProposition == null)
                            || !(selectProposition.getId()
                            .equals(propositions[position].getId()))) {
                      SelectPropositionItem.getInstance().uncheckProposition(buttonView);
                      SelectPropositionItem.getInstance().updateSelectProposition(
                              propositions[position], itemViewRef);
                      if (submitMenuItem != null) {
                        submitMenuItem.setEnabled(true);
                      }
                      viewHolder.propositionName.setTextColor(
                              context.getResources()
                                      .getColor(android.R.color.white));
                    }
                  } else {
                    // Unchecking always disables submit, but clears the shared selection only if
                    // it held this row's proposition.
                    if (submitMenuItem != null) {
                      submitMenuItem.setEnabled(false);
                    }
                    // The length check covers an items array replaced by a shorter one after this
                    // row was bound.
                    if ((selectProposition != null) && (position < propositions.length)
                            && selectProposition.getId()
                            .equals(propositions[position].getId())) {
                      SelectPropositionItem.getInstance().updateSelectProposition(null, null);
                    }
                    viewHolder.propositionName.setTextColor(defaultColorStateList);
                  }
                }
              });
    }

    return itemView;
  }

  /**
   * propositionCheckBox stays null in header rows.
   */
  static class ViewHolder {
    public AppCompatTextView propositionName;
    public AppCompatRadioButton propositionCheckBox;
  }
}
