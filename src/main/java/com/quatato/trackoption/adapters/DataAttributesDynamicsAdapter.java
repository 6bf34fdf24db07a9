/*
 * Lists attribute data as single-choice radio rows, optionally with an icon for the data type, and
 * filters them by display name. The chosen attribute lives in the SelectPropositionItem singleton.
 * addAll looks up its position in each new array, and getView checks and whitens the row whose id
 * matches. setSelectPosition lets the caller move the check to a tapped row view and uncheck the
 * previous one, without touching the singleton. The filter reads the array given to
 * setOriginalAttributeData and republishes the matches through clear and addAll.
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
import android.widget.Filter;
import android.widget.ImageView;

import com.quatato.R;
import com.quatato.connectivity.entitys.AttributeData;

import java.util.ArrayList;

public class DataAttributesDynamicsAdapter extends ArrayAdapter<AttributeData> {

    private Context context;
    private AttributeData[] attributeData;
    private AttributeData[] originalAttributeData;
    private Filter attributeFilter;
    /**
     * Layout inflated for every row, taken from the constructor argument.
     */
    int resourceId;

    private ColorStateList defaultColorStateList = null;
    private int selectPosition = -1;
    private View selectItemView = null;

    //Flag view type
    private boolean showTypeIcon;

    public DataAttributesDynamicsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;

        createFilter();
        resourceId = textViewResourceId;
    }

    /**
     * The two-argument constructor leaves this flag false, which hides the icon view.
     */
    public DataAttributesDynamicsAdapter(Context context, int textViewResourceId, boolean showTypeIcon) {
        this(context, textViewResourceId);
        this.showTypeIcon = showTypeIcon;
    }


    public void setOriginalAttributeData(AttributeData[] originalAttributeData) {
        this.originalAttributeData = originalAttributeData;
    }

    @Override
    public void addAll(AttributeData... items) {
        if (items != null) {
            // getView indexes this array by position, so it must match the rows passed to
            // super.addAll below.
            attributeData = items;
            selectPosition = -1;

            // An empty id means the singleton has no attribute, which skips the search. For
            // example, if the singleton id is "b" and the item ids are a, b, c, then
            // selectPosition becomes 1, or stays -1 when there is no match.
            String selectId = "";
            SelectPropositionItem item = SelectPropositionItem.getInstance();
            AttributeData currentData = item.getAttributeData();
            if (currentData != null) {
                selectId = currentData.getId();
            }

            if (selectId == null || !selectId.isEmpty()) {
                for (int i = 0; i < attributeData.length; i++) {
                    AttributeData metaData = attributeData[i];
                    if (metaData.getId().equals(selectId)) {
                        selectPosition = i;
                        break;
                    }
                }
            }
            // selectPosition is computed before super.addAll notifies the list and triggers
            // getView.
            super.addAll(items);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resourceId, parent, false);

            holder = new ViewHolder();
            holder.attributeName = (AppCompatTextView) rowView.findViewById(R.id.text_data_attributes);
            holder.attributeIcon = (ImageView) rowView.findViewById(R.id.data_attributes_icon);

            // The icon is hidden only on newly inflated rows. The flag is fixed after
            // construction, so recycled rows already have the same visibility.
            if (!showTypeIcon && holder.attributeIcon != null) {
                holder.attributeIcon.setVisibility(View.GONE);
            }

            holder.attributeCheck = (AppCompatRadioButton)rowView.findViewById(R.id.data_attributes_check);

            if (defaultColorStateList == null) {
                defaultColorStateList = holder.attributeName.getTextColors();
            }

            rowView.setTag(holder);

        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }

        // Name and icon are set only for items with a display name.
        if (attributeData[position].getDisplayName() != null) {
            holder.attributeName.setText(attributeData[position].getDisplayName());

            if (showTypeIcon && holder.attributeIcon != null) {
                // The data type string picks the icon; any other value leaves the icon the view
                // already had.
                if (attributeData[position].getDataType().equals("BOOLEAN")) {
                    holder.attributeIcon.setImageResource(R.drawable.oneres_boolean_icon);
                } else if (attributeData[position].getDataType().equals("SYMBOLIC")) {
                    holder.attributeIcon.setImageResource(R.drawable.oneres_text);
                } else if (attributeData[position].getDataType().equals("NUMERIC")) {
                    holder.attributeIcon.setImageResource(R.drawable.oneres_numeric);
                }
            }
        }

        // The check state is recomputed from the singleton on every bind, so a recycled row never
        // keeps a stale check.
        AttributeData selectData = SelectPropositionItem.getInstance().getAttributeData();
        if (selectData != null) {
            final String selectId = selectData.getId();
            if (selectId.equals(attributeData[position].getId())) {
                // The view is recorded so that setSelectPosition can later uncheck this row.
                selectItemView = rowView;

                setSelected(holder, position, true);

            } else {
                // The position argument is ignored when unchecking.
                setSelected(holder, 0, false);
            }
        } else {
            setSelected(holder, 0, false);
        }

        return rowView;
    }

    /**
     * Checking makes the text white and records the position; unchecking restores the captured
     * default colours.
     */
    private void setSelected(ViewHolder holder, int position, boolean isCheck) {
        if (isCheck) {
            holder.attributeCheck.setChecked(true);
            holder.attributeName.setTextColor(context.getResources().getColor(android.R.color.white));
            selectPosition = position;
        } else {
            holder.attributeCheck.setChecked(false);
            holder.attributeName.setTextColor(defaultColorStateList);
        }
    }

    /**
     * This does nothing if the position is already selected. selectView must be a row from
     * getView, with a ViewHolder tag. For example, with selectPosition 2 and a tap on row 5, row
     * 2's view is unchecked, row 5's is checked and the field becomes 5.
     */
    public void setSelectPosition(int selectPosition, View selectView) {
        if (this.selectPosition != selectPosition) {
            if (selectItemView != null) {
                ViewHolder storageHolder = (ViewHolder)selectItemView.getTag();
                setSelected(storageHolder, 0, false);
            }

            ViewHolder actualHolder = (ViewHolder)selectView.getTag();
            setSelected(actualHolder, selectPosition, true);

            this.selectPosition = selectPosition;
            selectItemView = selectView;
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    public Filter getFilter() {
        return attributeFilter;
    }

    private void createFilter() {
        // Case-insensitive substring match on display name against originalAttributeData, not the
        // rows currently shown. A null or empty constraint keeps every row; a missing source gives
        // zero results, which empties the list.
        attributeFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                ArrayList<AttributeData> tempList = new ArrayList<AttributeData>();
                // constraint is the result from text you want to filter against.
                // originalAttributeData is the data set you will filter from
                if (originalAttributeData != null) {
                    String searchMask = constraint != null ? constraint.toString().toLowerCase() : "";

                    // search content in the original list
                    for (int i = 0; i < originalAttributeData.length; i++) {
                        if (originalAttributeData[i].getDisplayName() != null
                                && originalAttributeData[i].getDisplayName().toLowerCase().contains(searchMask)) {
                            tempList.add(originalAttributeData[i]);
                        }
                    }

                    // publishResults receives the values through FilterResults
                    filterResults.values = tempList.toArray(new AttributeData[tempList.size()]);
                    filterResults.count = tempList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When there are zero matches the list stays empty. Otherwise addAll looks up the
                // selection again against the filtered array.
                clear();
                if (results.count > 0) {
                    addAll((AttributeData[]) results.values);
                }
            }
        };
    }

    /**
     * Child views of one row, cached in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public AppCompatTextView attributeName;
        public ImageView attributeIcon;
        public AppCompatRadioButton attributeCheck;
    }
}
