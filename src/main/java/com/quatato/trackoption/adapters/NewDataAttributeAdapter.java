/*
 * Backs a single-choice list of new data attributes: addAll stores the items both in the adapter
 * and in its own array, getView binds each row from that array and styles it as selected or not,
 * and the select methods move the selection. The selected index lives in selectPosition, with -1
 * meaning none. selectItemView holds the row view last shown as selected, so a later selection can
 * reset that row directly without rebinding the list. Unselected rows take their text colours from
 * the first row ever inflated.
 */
package com.quatato.trackoption.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quatato.R;
import com.quatato.connectivity.entitys.requests.AddNewDataAttributeRequest;

import java.util.LinkedList;

public class NewDataAttributeAdapter extends ArrayAdapter<AddNewDataAttributeRequest> {

    /**
     * Array indexed by list position in getView and getSelectItem; only addAll assigns it, so
     * addAll has to run before rows are bound.
     */
    private AddNewDataAttributeRequest[] attributeData;
    private Context context;
    /**
     * Captured from the first inflated row's name view and reused to give unselected rows back the
     * layout's own text colours.
     */
    private ColorStateList defaultColorStateList = null;
    private int selectPosition = -1;
    private View selectItemView = null;
    /**
     * Row views by position, grown with null entries as needed in getView.
     */
    private LinkedList<View> itemViews = new LinkedList<>();

    public NewDataAttributeAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = null;
        ViewHolder holder = null;
        // Only a freshly inflated row gets a new ViewHolder; a recycled convertView already
        // carries one in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.oneres_list_item_data_attributes, parent, false);
            holder = new ViewHolder();
            holder.attributeName = (TextView) itemView.findViewById(R.id.text_data_attributes);
            holder.attributeIcon = (ImageView) itemView.findViewById(R.id.data_attributes_icon);
            holder.attributeCheck = (RadioButton) itemView.findViewById(R.id.data_attributes_check);
            if (defaultColorStateList == null) {
                defaultColorStateList = holder.attributeName.getTextColors();
            }
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (NewDataAttributeAdapter.ViewHolder) itemView.getTag();
        }
        if (attributeData[position].getName() != null) {
            holder.attributeName.setText(attributeData[position].getName());
            // The type string picks the icon; any other value leaves the icon as it is.
            if (attributeData[position].getType().equals("BOOLEAN")) {
                holder.attributeIcon.setImageResource(R.drawable.oneres_boolean_icon);
            } else if (attributeData[position].getType().equals("SYMBOLIC")) {
                holder.attributeIcon.setImageResource(R.drawable.oneres_text);
            } else if (attributeData[position].getType().equals("NUMERIC")) {
                holder.attributeIcon.setImageResource(R.drawable.oneres_numeric);
            }
            // Every bind sets the check and colour explicitly because a recycled row may still
            // show another position's selected state; binding the selected position also points
            // selectItemView at the view now showing it.
            if (selectPosition != position) {
                holder.attributeCheck.setChecked(false);
                holder.attributeName.setTextColor(defaultColorStateList);
            } else {
                selectItemView = itemView;
                holder.attributeCheck.setChecked(true);
                holder.attributeName.setTextColor(context.getResources().getColor(android.R.color.white));
            }

            // List.set needs an existing index, so the list is padded first: binding position 3
            // while the list holds 1 entry adds nulls at 1, 2 and 3, then replaces index 3.
            while (itemViews.size() <= position) {
                itemViews.add(null);
            }
            itemViews.set(position, itemView);
        } else {
            // Rows without a name only get their text cleared; icon and check are left unchanged.
            holder.attributeName.setText(null);
        }
        return itemView;
    }

    @Override
    public void addAll(AddNewDataAttributeRequest... items) {
        if (items != null) {
            attributeData = items;
            // New items make the old index meaningless, so the selection is dropped before the
            // adapter contents are replaced.
            selectPosition = -1;
            clear();
            super.addAll(items);
        }
    }

    /**
     * Moves the selection visually without notifyDataSetChanged. With 2 selected and 5 tapped, the
     * stored view for 2 is unchecked and recoloured, the given view for 5 is checked and turned
     * white, then both fields point to 5. Selecting the position that is already selected does
     * nothing.
     */
    public void setSelectPosition(int selectPosition, View selectItemView) {
        if (this.selectPosition != selectPosition) {
            if (this.selectItemView != null) {
                ViewHolder holder = (NewDataAttributeAdapter.ViewHolder) this.selectItemView.getTag();
                holder.attributeCheck.setChecked(false);
                changeItemState((NewDataAttributeAdapter.ViewHolder) this.selectItemView.getTag(), false);
            }
            ViewHolder actualHolder = (NewDataAttributeAdapter.ViewHolder) selectItemView.getTag();
            actualHolder.attributeCheck.setChecked(true);
            changeItemState((NewDataAttributeAdapter.ViewHolder) selectItemView.getTag(), true);
            this.selectPosition = selectPosition;
            this.selectItemView = selectItemView;
        }
    }

    private void changeItemState(ViewHolder viewHolder, boolean isChecked) {
        if (isChecked) {
            viewHolder.attributeCheck.setChecked(true);
            viewHolder.attributeName.setTextColor(context.getResources().getColor(android.R.color.white));
        } else {
            viewHolder.attributeCheck.setChecked(false);
            // Before any row is inflated there is no saved colour, so the text colour is left
            // unchanged.
            if (defaultColorStateList != null) {
                viewHolder.attributeName.setTextColor(defaultColorStateList);
            }
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public AddNewDataAttributeRequest getSelectItem() {
        // Returns null while nothing is selected (-1).
        return selectPosition >= 0 ? attributeData[selectPosition] : null;
    }

    /**
     * Stores the index only; rows show it the next time getView binds them.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    static class ViewHolder {
        public TextView attributeName;
        public ImageView attributeIcon;
        public RadioButton attributeCheck;
    }
}
