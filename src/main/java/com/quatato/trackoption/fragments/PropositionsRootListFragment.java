/*
 * One fragment class serves two pickers, chosen by the factory that builds it. Each factory makes
 * a presenter, gives it the data and this fragment's PickerView. The fragment learns its presenter
 * only through PickerView.setPresenter, and each method then branches on whether the proposition
 * presenter is set, otherwise using the attribute presenter. The presenter drives the view between
 * onResume and onPause. The activity hands over the submit item, which may arrive before or after
 * the list view exists; data and search-box state pushed early are stored in fields and applied
 * when the view is made.
 */
package com.quatato.trackoption.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quatato.R;
import com.quatato.connectivity.entitys.AttributeData;
import com.quatato.connectivity.entitys.Proposition;
import com.quatato.trackoption.SubmitMenuItemInterface;
import com.quatato.trackoption.adapters.DataAttributesDynamicsAdapter;
import com.quatato.trackoption.adapters.PropositionArrayAdapter;
import com.quatato.utils.KeyboardHelper;
import com.quatato.utils.SearchEditText;

/**
 * Searchable picker list driven by a presenter: one level of the proposition tree
 * (PropositionsViewPresenter; a proposition with children opens the next level) or the data
 * attributes (DataAttributesPresenter). The pick is held in SelectPropositionItem.
 */
public class PropositionsRootListFragment extends ListFragment implements SubmitMenuItemInterface {

    /**
     * Calls the proposition presenter makes on this fragment through PickerView.
     */
    interface PropositionsView {
        void setPresenter(PropositionsViewPresenter presenter);

        void updateDataSet(Proposition[] propositions);

        void setSearchBoxVisibility(boolean isVisible);

        void clearSearchBox();

        void enableSubmitMenu();

        void disableSubmitMenu();

        void hideKeyBoard();

        void openPropositionView(Proposition proposition);

        void toggleListItemView(View listItemView);
    }

    /**
     * Calls the attribute presenter makes on this fragment through PickerView.
     */
    interface DataAttributesView {
        void setPresenter(DataAttributesPresenter presenter);

        void updateDataSet(AttributeData[] attributes);

        void setSearchBoxVisibility(boolean isVisible);

        void enableSubmitMenu();

        void disableSubmitMenu();

        void hideKeyBoard();

        void scrollToSelectedItemIfPresent();

        void showTip();
    }

    /**
     * Only one of the two is expected to be set; the proposition one decides the branch
     * everywhere.
     */
    private PropositionsViewPresenter propositionsPresenter;
    private DataAttributesPresenter dataAttributesPresenter;
    /**
     * Last data pushed by the presenter; onCreateView fills a fresh adapter from it.
     */
    private Proposition[] propositions;
    private AttributeData[] attributes;
    /**
     * Remembered so onViewCreated applies a visibility the presenter set before the view existed.
     */
    private boolean isSearchBoxVisible;
    private ArrayAdapter adapter;
    private SearchEditText searchEditText;
    private MenuItem submitMenuItem;

    /**
     * Created with the fragment, so the factories can give it to the presenter before the fragment
     * is attached.
     */
    private final PickerView pickerView = new PickerView();

    public static PropositionsRootListFragment newPropositionsInstance(Proposition[] propositions) {
        PropositionsRootListFragment fragment = new PropositionsRootListFragment();
        PropositionsViewPresenter presenter = new PropositionsViewPresenter();
        presenter.setPropositions(propositions);
        presenter.setPropositionsView(fragment.pickerView);
        return fragment;
    }

    public static PropositionsRootListFragment newDataAttributesInstance(AttributeData[] attributes) {
        PropositionsRootListFragment fragment = new PropositionsRootListFragment();
        DataAttributesPresenter presenter = new DataAttributesPresenter();
        presenter.setData(attributes);
        presenter.setDataAttributesView(fragment.pickerView);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance, with its presenter fields, is kept across activity re-creation, since the
        // presenters are set only by the factories.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.oneres_fragment_activity_types_list, container, false);
        if (propositionsPresenter != null) {
            PropositionArrayAdapter propositionAdapter = new PropositionArrayAdapter(getActivity(), R.layout.oneres_list_item_proposition);
            // The item may already be here; setSubmitMenuItem hands over one that arrives later.
            propositionAdapter.setSubmitMenuItem(submitMenuItem);
            propositionAdapter.addAll(propositions);
            adapter = propositionAdapter;
        } else {
            DataAttributesDynamicsAdapter attributesAdapter = new DataAttributesDynamicsAdapter(getActivity(), R.layout.oneres_list_item_data_attributes, true);
            attributesAdapter.setOriginalAttributeData(attributes);
            attributesAdapter.addAll(attributes);
            adapter = attributesAdapter;
        }
        setListAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the visibility stored before this view existed.
        view.findViewById(R.id.search_box).setVisibility(isSearchBoxVisible ? View.VISIBLE : View.GONE);
        searchEditText = (SearchEditText) view.findViewById(R.id.search_input);
        searchEditText.setHint(R.string.popover_search);
        final View clearButton = view.findViewById(R.id.search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the TextWatcher below, so the search resets and the clear
                // button hides.
                searchEditText.setText("");
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text to clear.
                clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                if (propositionsPresenter != null) {
                    propositionsPresenter.onSearchCriteriaChanged(s.toString());
                } else {
                    // The attribute presenter leaves the search to the adapter's filter.
                    adapter.getFilter().filter(s);
                    dataAttributesPresenter.onSearchCriteriaChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (propositionsPresenter != null) {
            // Attached here and removed in onPause, so the presenter drives the view only while
            // the fragment is resumed.
            propositionsPresenter.onViewAttached(true);
        } else {
            dataAttributesPresenter.onViewAttached(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (propositionsPresenter != null) {
            propositionsPresenter.onViewRemoved();
        } else {
            dataAttributesPresenter.onViewRemoved();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (propositionsPresenter != null) {
            Proposition proposition = (Proposition) adapter.getItem(position);
            // Search group headers only name a path.
            if (!"SEARCH_GROUP_ID".equals(proposition.getId())) {
                // The presenter decides whether the click picks the item or opens its children.
                propositionsPresenter.onPropositionItemClicked(proposition, v);
            }
        } else {
            dataAttributesPresenter.onDataAttributeClicked((AttributeData) adapter.getItem(position), v);
            ((DataAttributesDynamicsAdapter) adapter).setSelectPosition(position, v);
            updateMenuState();
        }
    }

    @Override
    public void updateMenuState() {
        if (propositionsPresenter != null) {
            propositionsPresenter.onMenuReady();
        } else {
            dataAttributesPresenter.onMenuReady();
        }
    }

    @Override
    public void setSubmitMenuItem(MenuItem submitMenuItem) {
        this.submitMenuItem = submitMenuItem;
        // Only the proposition adapter keeps the submit item.
        if (adapter instanceof PropositionArrayAdapter) {
            ((PropositionArrayAdapter) adapter).setSubmitMenuItem(submitMenuItem);
        }
        // The presenter sets the item's enabled state from the current pick.
        updateMenuState();
    }

    /**
     * The view both presenters drive; data set before the list exists is shown when it is made.
     */
    private class PickerView implements PropositionsView, DataAttributesView {

        @Override
        public void setPresenter(PropositionsViewPresenter presenter) {
            propositionsPresenter = presenter;
        }

        @Override
        public void setPresenter(DataAttributesPresenter presenter) {
            dataAttributesPresenter = presenter;
        }

        @Override
        public void updateDataSet(Proposition[] dataSet) {
            propositions = dataSet;
            // Before onCreateView there is no adapter; the data is read from the field there.
            if (adapter != null) {
                ((PropositionArrayAdapter) adapter).addAll(dataSet);
            }
        }

        @Override
        public void updateDataSet(AttributeData[] dataSet) {
            attributes = dataSet;
            if (adapter != null) {
                adapter.clear();
                ((DataAttributesDynamicsAdapter) adapter).addAll(dataSet);
            }
        }

        @Override
        public void setSearchBoxVisibility(boolean isVisible) {
            isSearchBoxVisible = isVisible;
            if (getView() != null) {
                getView().findViewById(R.id.search_box).setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void clearSearchBox() {
            if (searchEditText != null) {
                searchEditText.setText("");
            }
        }

        @Override
        public void enableSubmitMenu() {
            if (submitMenuItem != null) {
                submitMenuItem.setEnabled(true);
            }
        }

        @Override
        public void disableSubmitMenu() {
            if (submitMenuItem != null) {
                submitMenuItem.setEnabled(false);
            }
        }

        @Override
        public void hideKeyBoard() {
            if (getActivity() != null) {
                KeyboardHelper.hideKeyboard(getActivity());
            }
        }

        @Override
        public void openPropositionView(Proposition proposition) {
            // Opens the next level as a new fragment, with its own presenter, in the same
            // container. The back stack entry returns to the parent level, and the activity's back
            // stack listener hands the submit item to whichever level is shown.
            getFragmentManager().beginTransaction()
                    .replace(getId(), newPropositionsInstance(proposition.getChildren()))
                    .addToBackStack(null)
                    .commit();
        }

        @Override
        public void toggleListItemView(View listItemView) {
            RadioButton radioButton = (RadioButton) listItemView.findViewById(R.id.proposition_radiobutton);
            // Flips the row's radio button, whatever its earlier state.
            radioButton.setChecked(!radioButton.isChecked());
        }

        @Override
        public void scrollToSelectedItemIfPresent() {
            // Reached only in attribute mode, where the adapter is a
            // DataAttributesDynamicsAdapter.
            int position = ((DataAttributesDynamicsAdapter) adapter).getSelectPosition();
            // A negative position means no attribute is picked, so the list is not moved.
            if (position >= 0) {
                getListView().setSelection(position);
            }
        }

        @Override
        public void showTip() {
            Toast.makeText(getActivity(), R.string.popover_attributes_tip, Toast.LENGTH_LONG).show();
        }
    }
}
