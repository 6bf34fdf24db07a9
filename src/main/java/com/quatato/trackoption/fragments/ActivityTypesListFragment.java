/*
 * Lists activity types in name order, with a search box that filters them and a submit menu item
 * that is enabled only while the adapter reports a selection. setActivityTypeItems must run before
 * the view is created. onCreateView hands the sorted array to a new adapter, and onViewCreated
 * reads its length to decide whether to show the search box. onViewCreated then wires the search
 * field: typing filters the adapter and toggles the clear button, and hiding the keyboard or
 * tapping clear resets the text. List clicks check the row's radio and refresh the menu state.
 */
package com.quatato.trackoption.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quatato.R;
import com.quatato.connectivity.entitys.ActivityTypeItem;
import com.quatato.trackoption.SubmitMenuItemInterface;
import com.quatato.trackoption.adapters.ActivityTypesArrayAdapter;
import com.quatato.utils.SearchEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityTypesListFragment extends ListFragment implements SubmitMenuItemInterface {

    private View rootView;
    private View clearButton;
    private MenuItem submitMenuItem;
    private ActivityTypesArrayAdapter activityTypesArrayAdapter;
    /**
     * Sorted copy built by setActivityTypeItems and read when the view is created.
     */
    private ActivityTypeItem[] activityTypeItems;
    private SearchEditText searchEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setRetainInstance(true);
        // Inflated without a parent; the fragment machinery attaches the returned view.
        rootView = LayoutInflater.from(getActivity())
                .inflate(R.layout.oneres_fragment_activity_types_list, null);

        // setRetainInstance keeps this instance and its fields across configuration changes, while
        // the adapter is rebuilt with each new view.
        activityTypesArrayAdapter = new ActivityTypesArrayAdapter(getActivity(),
                R.layout.oneres_list_item_activty_types);
        setListAdapter(activityTypesArrayAdapter);
        activityTypesArrayAdapter.setOriginalActivityTypeItemsArray(activityTypeItems);
        activityTypesArrayAdapter.addAll(activityTypeItems);

        activityTypesArrayAdapter.notifyDataSetChanged();

        return rootView;
    }

    public void setActivityTypeItems(ActivityTypeItem[] activityTypeItems) {
        ArrayList<ActivityTypeItem> activityTypeArrayList = new ArrayList<>();
        // Sorting a copy leaves the caller's array in its original order.
        for (int i = 0; i < activityTypeItems.length; i++) {
            activityTypeArrayList.add(activityTypeItems[i]);
        }
        Collections.sort(activityTypeArrayList, new Comparator<ActivityTypeItem>() {
            public int compare(ActivityTypeItem activityType1, ActivityTypeItem activityType2) {
                // String.compareTo is case-sensitive, so "Zumba" sorts before "archery" because
                // uppercase letters come before lowercase ones.
                return activityType1.getName().compareTo(activityType2.getName());
            }
        });
        this.activityTypeItems =
                activityTypeArrayList.toArray(new ActivityTypeItem[activityTypeArrayList.size()]);
    }

    @Override
    public void updateMenuState() {
        // Does nothing until both the menu item and the adapter exist; a selection position of -1
        // disables submit.
        if ((submitMenuItem != null) && (activityTypesArrayAdapter != null)) {
            if (activityTypesArrayAdapter.getSelectPosition() != -1) {
                submitMenuItem.setEnabled(true);
            } else {
                submitMenuItem.setEnabled(false);
            }
        }
    }

    @Override
    public void setSubmitMenuItem(MenuItem submitMenuItem) {
        this.submitMenuItem = submitMenuItem;
        // Applies the current selection at once, so a newly supplied menu item does not keep a
        // stale enabled state.
        updateMenuState();
    }

    public MenuItem getSubmitMenuItem() {
        return submitMenuItem;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSearchBox();
        // The search box is shown only when there is at least one activity type.
        if (activityTypeItems.length > 0) {
            rootView.findViewById(R.id.search_box).setVisibility(View.VISIBLE);
        }
    }

    private void initSearchBox() {
        searchEditText = (SearchEditText) rootView.findViewById(R.id.search_input);
        searchEditText.setHint(R.string.search_activities);
        clearButton = rootView.findViewById(R.id.search_clear);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // Only the search action is consumed: it hides the keyboard and returns true;
                // other actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm =
                            (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    handle = true;
                }
                return handle;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Every edit re-filters the adapter, and the clear button is shown only while
                // there is text.
                activityTypesArrayAdapter.getFilter().filter(cs);
                if (cs.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnKeyboardListener(new SearchEditText.KeyboardListener() {
            @Override
            public void onStateChanged(SearchEditText keyboardEditText, boolean isShowing) {
                // When the keyboard closes, the text is emptied and the field loses focus; the
                // emptying goes through the watcher above, which resets the filter and hides the
                // clear button.
                if (!isShowing) {
                    searchEditText.setText("");
                    searchEditText.clearFocus();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text goes through the same watcher, so the filter and clear button
                // reset too.
                searchEditText.setText("");
            }
        });

    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        // An entering fragment slides in from the right; a leaving one slides out to the right.
        if (enter) {
            animation = AnimationUtils.makeInAnimation(getActivity(), false);
        } else {
            animation = AnimationUtils.makeOutAnimation(getActivity(), true);
        }
        return animation;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Checks the row's radio if it is not already checked, then reads the adapter's selection
        // to enable or disable submit.
        if (!((RadioButton) v.findViewById(R.id.activity_type_check_box)).isChecked()) {
            ((RadioButton) v.findViewById(R.id.activity_type_check_box)).setChecked(true);
        }
        updateMenuState();
    }

    public SearchEditText getSearchEditText() {
        // Looks the field up again in rootView, so this works only after onCreateView.
        return (SearchEditText) rootView.findViewById(R.id.search_input);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden when this screen starts.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
