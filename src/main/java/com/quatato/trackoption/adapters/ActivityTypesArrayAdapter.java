/*
 * Shows activity types as a single-choice list of radio-button rows that a text filter can narrow.
 * The shared SelectPropositionItem singleton holds the chosen activity type. getView reads it to
 * check the matching row and paint its name white, and each row's radio listener writes to it when
 * the user checks or unchecks. The adapter remembers the checked position and row view, so
 * checking another row can uncheck the old one. The filter searches the array passed to
 * setOriginalActivityTypeItemsArray, and publishResults clears the rows and calls addAll, which
 * also replaces the array that getView indexes.
 */
package com.quatato.trackoption.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;

import com.quatato.R;
import com.quatato.connectivity.entitys.ActivityTypeItem;

import java.util.ArrayList;

public class ActivityTypesArrayAdapter extends ArrayAdapter<ActivityTypeItem> {

    private Context context;
    /**
     * getView indexes this array by position; every non-null addAll replaces it, so it mirrors the
     * rows last added, not the full set.
     */
    private ActivityTypeItem[] activityTypeItems;
    /**
     * Unfiltered source for the filter; until it is set, filtering returns zero results and
     * publishResults empties the list.
     */
    private ActivityTypeItem[] originalActivityTypeItemsArray;
    /**
     * Text colours of the first inflated name view, captured once and reused to restore rows that
     * were painted white.
     */
    private ColorStateList defaultColorStateList;
    private Filter activityFilter;

    static class ViewHolder {
        public AppCompatTextView activityTypeName;
        public AppCompatRadioButton activityTypeCheckBox;
    }

    /**
     * -1 means no row is known to be checked.
     */
    private int selectPosition = -1;
    /**
     * Row whose radio is checked; a later check elsewhere finds its radio through this view to
     * uncheck it.
     */
    private View selectItemView = null;

    public ActivityTypesArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;

        createFilter();
    }

    public ActivityTypesArrayAdapter(Context context, int textViewResourceId,
                                     ActivityTypeItem[] activityTypeItems) {
        super(context, textViewResourceId);
        this.context = context;
        // Goes through the overridden addAll, so activityTypeItems is set as well.
        addAll(activityTypeItems);

        createFilter();
    }

    private void createFilter() {
        // getName() is called without a null check, so every source item needs a name. A null
        // constraint becomes "", which every name contains, so all rows come back. For example,
        // "RUN" is lowered to "run" and keeps "Running".
        activityFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                ArrayList<ActivityTypeItem> tempList = new ArrayList<ActivityTypeItem>();
                // constraint is the result from text you want to filter against.
                // originalActivityTypeItemsArray is the data set you will filter from
                if (originalActivityTypeItemsArray != null) {
                    String searchMask = constraint != null ? constraint.toString().toLowerCase() : "";

                    // search content in the original list
                    for (int i = 0; i < originalActivityTypeItemsArray.length; i++) {
                        if (originalActivityTypeItemsArray[i].getName().toLowerCase().contains(searchMask)) {
                            tempList.add(originalActivityTypeItemsArray[i]);
                        }
                    }

                    // publishResults receives the values through FilterResults
                    filterResults.values = tempList.toArray(new ActivityTypeItem[tempList.size()]);
                    filterResults.count = tempList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When there are zero matches the list stays empty, and activityTypeItems keeps
                // the previous array, which is not read while the count is 0.
                clear();
                if (results.count > 0) {
                    addAll((ActivityTypeItem[]) results.values);
                }
            }
        };
    }

    @Override
    public void addAll(ActivityTypeItem... items) {

        if (items != null) {
            super.addAll(items);

            //Save a general input list
            activityTypeItems = items;
        }
    }

    public void setOriginalActivityTypeItemsArray(ActivityTypeItem[] originalActivityTypeItemsArray) {
        this.originalActivityTypeItemsArray = originalActivityTypeItemsArray;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        final ViewHolder holder;

        // New rows are inflated and their child views cached in a ViewHolder tag, and recycled
        // rows reuse that tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.oneres_list_item_activty_types, parent, false);

            holder = new ViewHolder();
            holder.activityTypeName = (AppCompatTextView) rowView.findViewById(R.id.activity_type_name);
            holder.activityTypeCheckBox = (AppCompatRadioButton) rowView.findViewById(R.id.activity_type_check_box);

            if (defaultColorStateList == null) {
                defaultColorStateList = holder.activityTypeName.getTextColors();
            }

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }

        // Detach the old listener before setChecked below; otherwise restoring the check state on
        // a recycled row would fire the listener of the row it showed before and change the shared
        // selection.
        holder.activityTypeCheckBox.setOnCheckedChangeListener(null);

        //Set name
        holder.activityTypeName.setText(activityTypeItems[position].getName());

        // The selection is matched by id against the singleton, so it survives filtering and view
        // recycling.
        SelectPropositionItem selectPropositionItem = SelectPropositionItem.getInstance();
        if (selectPropositionItem.getActivityType() != null &&
                selectPropositionItem.getActivityType().getId().equals(activityTypeItems[position].getId())) {
            holder.activityTypeCheckBox.setChecked(true);

            selectPosition = position;
            selectItemView = rowView;

            final AppCompatTextView textView = (AppCompatTextView) selectItemView.findViewById(R.id.activity_type_name);
            textView.setTextColor(context.getResources().getColor(android.R.color.white));
        } else {
            holder.activityTypeCheckBox.setChecked(false);
            // A recycled row that was painted white gets the default colours back.
            holder.activityTypeName.setTextColor(defaultColorStateList);
        }

        final View view = rowView;
        final ViewHolder actualHolder = holder;
        holder.activityTypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // Unchecking the earlier radio runs that row's own listener. Because
                    // selectPosition still equals its position, that listener resets the field to
                    // -1, restores its colour and stores null in the singleton. Only after that
                    // does the new item get stored below.
                    if (selectItemView != null) {
                        AppCompatRadioButton presavedRadioButton =
                                (AppCompatRadioButton)selectItemView.findViewById(R.id.activity_type_check_box);

                        // Both are the same radio when the stored row view is this one, and then
                        // it is left checked.
                        if (buttonView != presavedRadioButton) presavedRadioButton.setChecked(false);
                    }

                    // This must come after the earlier row's listener has stored null, or that
                    // null would overwrite the new choice.
                    SelectPropositionItem.getInstance().updateSelectActivityType(activityTypeItems[position]);

                    selectPosition = position;
                    selectItemView = view;
                    final AppCompatTextView textView = (AppCompatTextView) selectItemView.findViewById(R.id.activity_type_name);
                    textView.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    // Unchecked
                    if (selectPosition == position) {
                        // Only the row that held the selection clears the fields and the
                        // singleton.
                        selectPosition = -1;
                        selectItemView = null;
                        actualHolder.activityTypeName.setTextColor(defaultColorStateList);
                        SelectPropositionItem.getInstance().updateSelectActivityType(null);
                    } else {
                        // The unchecked row is not the recorded one, so the colour of the row in
                        // selectItemView is reset instead.
                        final AppCompatTextView textView = (AppCompatTextView) selectItemView.findViewById(R.id.activity_type_name);
                        textView.setTextColor(defaultColorStateList);
                    }
                }
            }
        });

        return rowView;
    }

    @Override
    public Filter getFilter() {
        return activityFilter;
    }

    /**
     * -1 when no row is checked.
     */
    public int getSelectPosition() {
        return selectPosition;
    }
}
