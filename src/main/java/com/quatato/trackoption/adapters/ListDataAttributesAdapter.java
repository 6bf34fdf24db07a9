/*
 * An attribute list adapter whose selection is held locally as an id and a position rather than
 * read from a shared singleton. addAll finds where selectId sits in each new array. getView checks
 * rows whose id equals selectId, sets a type icon and adds a key marker to items with a key API
 * name. setSelectPosition moves the check to a tapped row and updates selectId, and getSelectItem
 * returns the chosen item. Filtering by display name against the setOriginalAttributeData source
 * republishes through clear and addAll, so the selection follows its id across filter changes.
 */
package com.quatato.trackoption.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

public class ListDataAttributesAdapter extends ArrayAdapter<AttributeData> {

    private Context context;
    private AttributeData[] attributeData;
    private AttributeData[] originalAttributeData;
    private Filter attributeFilter;

    private ColorStateList defaultColorStateList = null;

    // View lookup cache
    static class ViewHolder {
        public AppCompatTextView attributeName;
        public ImageView attributeIcon;
        public AppCompatRadioButton attributeCheck;
    }

    private int selectPosition = -1;
    /**
     * Id of the chosen item; "" means nothing is chosen, and addAll skips its search.
     */
    private String selectId = "";
    private View selectItemView = null;
    private String customerMetaDataId = "";

    public ListDataAttributesAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;

        createFilter();
    }

    /**
     * Only the id changes here. selectPosition is recomputed on the next addAll, while getView
     * highlights by this id on the next bind.
     */
    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }

    public void setCustomerMetaDataId(String customerMetaDataId) {
        this.customerMetaDataId = customerMetaDataId;
    }

    public void setOriginalAttributeData(AttributeData[] originalAttributeData) {
        this.originalAttributeData = originalAttributeData;
    }

    public String getCustomerMetaDataId() {
        return customerMetaDataId;
    }

    @Override
    public void addAll(AttributeData... items) {
        if (items != null) {
            attributeData = items;
            selectPosition = -1;
            // For example, with selectId "b" and item ids a, b, c, selectPosition becomes 1; with
            // no match it stays -1.
            if (selectId == null || !selectId.isEmpty()) {
                for (int i = 0; i < attributeData.length; i++) {
                    AttributeData metaData = attributeData[i];
                    if (metaData.getId().equals(selectId)) {
                        selectPosition = i;
                        break;
                    }
                }
            }
            // The position is set before super.addAll notifies the list.
            super.addAll(items);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ListDataAttributesAdapter.ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.oneres_list_item_data_attributes, parent, false);

            holder = new ViewHolder();
            holder.attributeName = (AppCompatTextView) rowView.findViewById(R.id.text_data_attributes);
            holder.attributeIcon = (ImageView) rowView.findViewById(R.id.data_attributes_icon);
            holder.attributeCheck = (AppCompatRadioButton)rowView.findViewById(R.id.data_attributes_check);

            if (defaultColorStateList == null) {
                defaultColorStateList = holder.attributeName.getTextColors();
            }

            rowView.setTag(holder);

        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }

        if (attributeData[position].getDisplayName() != null) {
            holder.attributeName.setText(attributeData[position].getDisplayName());

            // Unlike the dynamic adapter there is no visibility flag, so the fixed layout always
            // shows the icon.
            if (attributeData[position].getDataType().equals("BOOLEAN")) {
                holder.attributeIcon.setImageResource(R.drawable.oneres_boolean_icon);
            } else if (attributeData[position].getDataType().equals("SYMBOLIC")) {
                holder.attributeIcon.setImageResource(R.drawable.oneres_text);
            } else if (attributeData[position].getDataType().equals("NUMERIC")) {
                holder.attributeIcon.setImageResource(R.drawable.oneres_numeric);
            }

            // Items with a non-empty key API name get a key drawable to the right of the name.
            if (attributeData[position].getKeyApiName() != null && !attributeData[position].getKeyApiName().equals("")) {
                Drawable keyDrawable;
                // Context.getDrawable exists only from API 21, so older versions go through
                // Resources.getDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    keyDrawable = context.getDrawable(R.drawable.oneres_key);
                } else {
                    keyDrawable = context.getResources().getDrawable(R.drawable.oneres_key);
                }
                holder.attributeName.setCompoundDrawablesWithIntrinsicBounds(null, null, keyDrawable, null);
            } else {
                // The drawables are cleared so a recycled row does not keep the key from the item
                // it showed before.
                holder.attributeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Matching by id rather than position keeps the right row checked after filtering
            // reorders the rows.
            if (selectId.equals(attributeData[position].getId())){
                selectItemView = rowView;

                changeItemState(holder, true);

            } else {
                changeItemState(holder, false);
            }

        } else {
            // Rows without a display name get empty text; their check state and icon are not
            // updated.
            holder.attributeName.setText(null);
        }

        return rowView;
    }

    /**
     * The parameter shadows the field, so this. marks the stored row. The call does nothing when
     * the position is already selected. It unchecks the old view, checks the given one and takes
     * selectId from the current array, so selectPosition must index that array.
     */
    public void setSelectPosition(int selectPosition, View selectItemView ) {

        if (this.selectPosition != selectPosition) {
            if (this.selectItemView != null) {
                ViewHolder viewHolder = (ViewHolder) this.selectItemView.getTag();
                changeItemState(viewHolder, false);
            }

            ViewHolder viewHolder = (ViewHolder) selectItemView.getTag();
            changeItemState(viewHolder, true);

            this.selectPosition = selectPosition;
            this.selectItemView = selectItemView;

            this.selectId = attributeData[selectPosition].getId();
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * The default colour is restored only once the first inflation has captured it.
     */
    private void changeItemState(ViewHolder viewHolder, boolean isChecked) {
        if (isChecked) {
            viewHolder.attributeCheck.setChecked(true);
            viewHolder.attributeName.setTextColor(context.getResources().getColor(android.R.color.white));
        } else {
            viewHolder.attributeCheck.setChecked(false);
            if (defaultColorStateList != null) {
                viewHolder.attributeName.setTextColor(defaultColorStateList);
            }
        }
    }

    /**
     * Returns null when nothing is selected; the position indexes the current, possibly filtered,
     * array.
     */
    public AttributeData getSelectItem() {
        AttributeData data = null;
        if (selectPosition >= 0) {
            data = attributeData[selectPosition];
        }
        return data;
    }

    @Override
    public Filter getFilter() {
        return attributeFilter;
    }

    private void createFilter() {
        // A case-insensitive substring match on display name over originalAttributeData; items
        // with a null name are skipped, and a null constraint becomes "", which keeps every named
        // item.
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
                // When there are zero matches the list stays empty. Otherwise addAll recomputes
                // selectPosition from selectId against the matches.
                clear();
                if (results.count > 0) {
                    addAll((AttributeData[]) results.values);
                }
            }
        };
    }
}
