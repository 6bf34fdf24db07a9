/*
 * Prepares a list of customer attributes for a selection screen and reacts to that screen's
 * lifecycle. setData runs the incoming array through exclusion filters built by
 * AttributesDataSetFilter.Builder and sorts the survivors by name. setDataAttributesView then
 * hands that array to the view. onMenuReady enables submit only when the selection held by
 * SelectPropositionItem is in the list. On the first non-empty pass it also scrolls to that
 * selection and shows a tip, guarded by a stored preference. Clicks write the chosen attribute
 * back into SelectPropositionItem.
 */
package com.quatato.trackoption.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quatato.OneInternalProvider;
import com.quatato.connectivity.entitys.AttributeData;
import com.quatato.trackoption.adapters.SelectPropositionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

class DataAttributesPresenter {

    /**
     * Preference key, in the "one_session_params" file, that stops the tip from showing again once
     * any presenter has shown it.
     */
    private static final String SESSION_KEY_TIP_SHOWN = "tip_shown";

    private PropositionsRootListFragment.DataAttributesView dataAttributesView;
    /**
     * Cleared only by an onMenuReady call that sees a non-empty list, so an empty first pass
     * leaves the scroll and tip pending for a later call.
     */
    private boolean firstTime = true;
    private boolean tipWasShown = false;

    /**
     * Filtered, name-sorted array set by setData and null until then, so setData must run before
     * setDataAttributesView or onMenuReady read its length.
     */
    AttributeData[] dataAttributes;

    public DataAttributesPresenter(){
        // Read once at construction; within this instance a second tip is prevented by firstTime,
        // since this field is never updated.
        tipWasShown = OneInternalProvider.provideApplicationContext()
                .getSharedPreferences("one_session_params", Context.MODE_PRIVATE)
                .getBoolean(SESSION_KEY_TIP_SHOWN, false);
    }

    private void setTipWasShown(){
        OneInternalProvider.provideApplicationContext()
                .getSharedPreferences("one_session_params", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(SESSION_KEY_TIP_SHOWN, true)
                .apply();
    }


    public void setData(AttributeData[] attributes){
        AttributesDataSetFilter.Builder builder = new AttributesDataSetFilter.Builder();
        // Keeps only attributes that are enabled and dynamic, that are not BOOLEAN or NUMERIC,
        // that are not one of the four built-in names, and that have an empty key API name; for
        // example, filterState(false) drops attributes whose isEnabled() is false.
        builder.filterState(false).filterTypes("BOOLEAN",
                "NUMERIC").filterNames("customerKey", "inControlGroup", "creationDate", "recognized")
                .filterDynamic(false).filterNotEmptyKeyAttribute(true);
        AttributesDataSetFilter attributesDataSetFilter = builder.build();
        AttributeData[] filteredArray = attributesDataSetFilter.filter(attributes);

        // Case-insensitive, so "apple" sorts before "Banana", whereas plain compareTo would put it
        // after because uppercase letters compare lower.
        Arrays.sort(filteredArray, new Comparator<AttributeData>() {
            @Override
            public int compare(AttributeData attributeData1, AttributeData attributeData2) {
                return attributeData1.getName().compareToIgnoreCase(attributeData2.getName());
            }
        });

        dataAttributes = filteredArray;
    }

    public void setDataAttributesView(PropositionsRootListFragment.DataAttributesView view){
        dataAttributesView = view;
        dataAttributesView.setPresenter(this);
        dataAttributesView.updateDataSet(dataAttributes);
        // An empty list hides the search box; any entry shows it.
        if(dataAttributes.length == 0){
            view.setSearchBoxVisibility(false);
        } else {
            view.setSearchBoxVisibility(true);
        }
    }

    public void onViewAttached(boolean isScreenVisible){
        if(isScreenVisible){
            onMenuReady();
        }
    }

    public void onMenuReady(){
        // Starts disabled and re-enables only if the current selection's id matches an entry in
        // the filtered list, so a selection removed by the filters leaves submit off.
        dataAttributesView.disableSubmitMenu();
        final AttributeData selectedAttribute = SelectPropositionItem.getInstance().getAttributeData();
        if (selectedAttribute != null){
            for(int i = 0; i < dataAttributes.length; i ++){
                final AttributeData attributeData = dataAttributes[i];
                if (attributeData.getId().equals(selectedAttribute.getId())) {
                    dataAttributesView.enableSubmitMenu();
                }
            }
        }
        // Scroll and tip happen at most once per presenter, and only after a non-empty list is
        // seen.
        if (firstTime){
            if(dataAttributes.length != 0){
                firstTime = false;
                dataAttributesView.scrollToSelectedItemIfPresent();
                // The flag is persisted before the tip is shown, so later presenters read true in
                // their constructor.
                if(!tipWasShown){
                    setTipWasShown();
                    dataAttributesView.showTip();
                }
            }
        }
    }

    public void onViewRemoved(){
        dataAttributesView.disableSubmitMenu();
        dataAttributesView.hideKeyBoard();
    }

    void onSearchCriteriaChanged(String searchStr) {
    }

    void onDataAttributeClicked(AttributeData attributeData, View self) {
        // Only records the selection; the submit menu is recomputed on the next onMenuReady.
        SelectPropositionItem.getInstance().updateSelectDataAttribute(attributeData);
    }

    interface AtomicFilter<T>{
        // Returns true when the element should be excluded.
        boolean filterElement(T input);
    }


    /**
     * Holds exclusion filters; an element survives only if no filter returns true for it.
     */
    static class AttributesDataSetFilter{
        ArrayList<AtomicFilter<AttributeData>> filters = new ArrayList<>();

        void addFilter(AtomicFilter<AttributeData> filter){
            filters.add(filter);
        }

        /**
         * Keeps input order and stops checking an element at the first filter that excludes it.
         * With no filters, every element is returned in a new array; an empty input gives an empty
         * array.
         */
        private AttributeData[] filter(AttributeData[] list){
            ArrayList<AttributeData> result = new ArrayList<>();
            for(int i = 0; i < list.length; i++){
                boolean filteredOut = false;
                for(int j = 0; j < filters.size(); j ++){
                    if(filters.get(j).filterElement(list[i])){
                        filteredOut = true;
                        break;
                    }
                }
                if(!filteredOut){
                    result.add(list[i]);
                }
            }
            return result.toArray(new AttributeData[result.size()]);
        }

        private static class AttributeTypeFilter implements AtomicFilter<AttributeData>{
            Set<String> forbiddenTypes = new HashSet<String>();

            AttributeTypeFilter(String... forbidden){
                forbiddenTypes.addAll(Arrays.asList(forbidden));
            }
            @Override
            public boolean filterElement(AttributeData input) {
                // Exact, case-sensitive set lookup, so "boolean" would not match "BOOLEAN".
                return forbiddenTypes.contains(input.getDataType());
            }
        }

        private static class AttributeNameFilter implements AtomicFilter<AttributeData>{
            Set<String> forbiddenNames = new HashSet<String>();

            AttributeNameFilter(String... names){
                forbiddenNames.addAll(Arrays.asList(names));
            }

            @Override
            public boolean filterElement(AttributeData input) {
                return forbiddenNames.contains(input.getName());
            }
        }

        /**
         * Excludes elements whose isDynamic() equals the given value; passing false keeps only
         * dynamic attributes.
         */
        private static class DynamicStateFilter implements AtomicFilter<AttributeData>{
            boolean forbiddenState = false;

            DynamicStateFilter(boolean forbidden){
                forbiddenState = forbidden;
            }

            @Override
            public boolean filterElement(AttributeData input) {
                return input.isDynamic() == forbiddenState;
            }
        }

        /**
         * Excludes attributes with a non-empty key API name; TextUtils.isEmpty treats null as
         * empty, so attributes whose key is null are kept.
         */
        private static class NotEmptyKeyAttributeFilter implements AtomicFilter<AttributeData>{

            @Override
            public boolean filterElement(AttributeData input) {
                return !TextUtils.isEmpty(input.getKeyApiName());
            }
        }

        /**
         * Excludes elements whose isEnabled() equals the given value; passing false keeps only
         * enabled attributes.
         */
        private static class EnabledStateFilter implements AtomicFilter<AttributeData>{
            boolean forbiddenState = false;

            EnabledStateFilter(boolean forbidden){
                forbiddenState = forbidden;
            }

            @Override
            public boolean filterElement(AttributeData input) {
                return input.isEnabled() == forbiddenState;
            }
        }

        /**
         * Array settings left null and flags left false add no filter in build.
         */
        static class Builder{
            String[] types;
            String[] names;
            boolean needFilterState = false;
            boolean state;
            boolean needFilterDynamicState;
            boolean dynamicState;
            boolean filterKeyAttribute;

            Builder filterTypes(String... types){
                this.types = types;
                return this;
            }

            Builder filterNames(String... names){
                this.names = names;
                return this;
            }

            Builder filterState(boolean state){
                this.needFilterState = true;
                this.state = state;
                return this;
            }

            Builder filterDynamic(boolean state){
                this.needFilterDynamicState = true;
                this.dynamicState = state;
                return this;
            }

            Builder filterNotEmptyKeyAttribute(boolean keyAttribute){
                this.filterKeyAttribute = true;
                return this;
            }

            /**
             * Filters are added in this fixed order regardless of the order of Builder calls;
             * because filter() stops at the first exclusion, the order decides only which check
             * runs first, not the result.
             */
            AttributesDataSetFilter build(){
                AttributesDataSetFilter dataSetFilter = new AttributesDataSetFilter();
                if(this.names != null){
                    dataSetFilter.addFilter(new AttributeNameFilter(names));
                }
                if(needFilterState){
                    dataSetFilter.addFilter(new EnabledStateFilter(state));
                }
                if(this.types != null){
                    dataSetFilter.addFilter(new AttributeTypeFilter(types));
                }
                if(needFilterDynamicState){
                    dataSetFilter.addFilter(new DynamicStateFilter(dynamicState));
                }
                if(filterKeyAttribute){
                    dataSetFilter.addFilter(new NotEmptyKeyAttributeFilter());
                }
                return dataSetFilter;
            }
        }
    }
}
