/*
 * Shows a tree of propositions as a list, flattens it into a searchable list with a display path
 * for each node, and manages the submit menu and drill-down clicks. setPropositions must run
 * before setPropositionsView and onViewAttached, since both read the propositions array.
 * onViewAttached rebuilds propositionList through calculatePathForPropositions, and
 * onSearchCriteriaChanged then filters that list by name and groups the matches by path.
 * isItemSelected is shared by the click handler and the attach and menu callbacks so that one
 * touch opens at most one child view.
 */
package com.quatato.trackoption.fragments;

import android.view.View;

import com.quatato.connectivity.entitys.Proposition;
import com.quatato.trackoption.adapters.SelectPropositionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

class PropositionsViewPresenter {

    /**
     * Top-level items only, sorted by name in setPropositions; children are reached through
     * getChildren().
     */
    Proposition[] propositions;
    PropositionsRootListFragment.PropositionsView propositionsView;
    /**
     * Set when a parent item opens, and reset only by onViewAttached and onMenuReady.
     */
    boolean isItemSelected; // disables multiple calls in one touch

    /**
     * Rebuilt on every search: maps a path to its matching propositions, in propositionList order.
     */
    HashMap<String, ArrayList<Proposition>> searchMap = new HashMap<>();

    /**
     * Depth-first flattening filled by calculatePathForPropositions; it is cleared first in
     * onViewAttached so repeated attaches do not duplicate entries.
     */
    private LinkedList<Proposition> propositionList = new LinkedList<>();

    /**
     * Registers this presenter with the view, shows the full top-level list, and hides the search
     * box when there are no top-level items.
     */
    public void setPropositionsView(PropositionsRootListFragment.PropositionsView propositionsView) {
        this.propositionsView = propositionsView;

        this.propositionsView.setPresenter(this);
        this.propositionsView.updateDataSet(propositions);

        if (propositions.length == 0) {
            propositionsView.setSearchBoxVisibility(false);
        } else {

            propositionsView.setSearchBoxVisibility(true);
        }
    }

    public void onViewAttached(boolean isScreenVisible) {
        isItemSelected = false;

        // The list is cleared before the paths are recalculated, and the search box is reset, so
        // that the next search runs against fresh paths.
        propositionList.clear();
        propositionsView.clearSearchBox();

        calculatePathForPropositions("", propositions);

        if (isScreenVisible) {
            onMenuReady();
        }

    }

    /**
     * Submit is enabled only when the globally selected proposition's id equals the id of one of
     * the top-level items; children are not checked here.
     */
    public void onMenuReady() {
        isItemSelected = false;

        propositionsView.disableSubmitMenu();

        if (SelectPropositionItem.getInstance().getProposition() != null) {

            for (Proposition proposition : propositions) {

                if (proposition.getId().equals(SelectPropositionItem.getInstance().getProposition().getId())) {
                    propositionsView.enableSubmitMenu();

                    break;
                }
            }

        }
    }

    public void onViewRemoved() {
        propositionsView.disableSubmitMenu();
        propositionsView.hideKeyBoard();
    }

    /**
     * Matching is a case-insensitive substring test on the name, so "ab" matches "Tab" and "ABC".
     * Empty input restores the unfiltered top-level list.
     */
    public void onSearchCriteriaChanged(String newSearchCriteria) {
        searchMap.clear();
        String searchMask = newSearchCriteria.toLowerCase();

        if (searchMask.length() == 0) {

            propositionsView.updateDataSet(propositions);

        } else {

            for (int i = 0; i < propositionList.size(); i++) {

                if (propositionList.get(i).getName().toLowerCase().contains(searchMask)) {

                    // Gets or creates the list for this path, then appends the match and stores
                    // the list back under that path.
                    ArrayList<Proposition> propositionArray = null;

                    if (searchMap.containsKey(propositionList.get(i).getPath())) {

                        propositionArray = searchMap.get(propositionList.get(i).getPath());

                    }

                    if (propositionArray == null) {

                        propositionArray = new ArrayList<>();

                    }

                    propositionArray.add(propositionList.get(i));

                    searchMap.put(propositionList.get(i).getPath(), propositionArray);
                }
            }

            ArrayList<Proposition> resultPropositions = new ArrayList<>();
            ArrayList<String> pathArray = new ArrayList<>();

            for (Map.Entry<String, ArrayList<Proposition>> propositionEntry : searchMap.entrySet()) {

                pathArray.add(propositionEntry.getKey());

            }

            // Paths split into more than one piece sort after single-piece paths. Two multi-piece
            // paths order by the length of their second piece, and on a tie they fall back to
            // plain string order. Two single-piece paths use string order.
            Collections.sort(pathArray, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    int result = -1;

                    String[] path1 = lhs.split("path_separator");
                    String[] path2 = rhs.split("path_separator");


                    if (path1.length > 1 && path2.length > 1) {

                        if (path1[1].length() == path2[1].length()) {

                            result = lhs.compareTo(rhs);

                        } else if (path1[1].length() >= path2[1].length()) {

                            result = 1;

                        }

                    } else if (path1.length > 1 || path2.length > 1) {

                        if (path1.length > 1) {

                            result = 1;

                        }

                    } else {

                        result = lhs.compareTo(rhs);

                    }
                    return result;
                }
            });

            // The empty path (top-level matches) gets no header row. Every other path is preceded
            // by a group row built from the constant id and the path string, followed by its
            // matches.
            for (int i = 0; i < pathArray.size(); i++) {
                if (!pathArray.get(i).equals("")) {

                    //set path to empty proposition
                    resultPropositions.add(new Proposition("SEARCH_GROUP_ID", pathArray.get(i)));

                }
                resultPropositions.addAll(searchMap.get(pathArray.get(i)));
            }

            propositionsView.updateDataSet(resultPropositions.toArray(new Proposition[resultPropositions.size()]));

        }
    }

    /**
     * Top-level items get the path "". A child of a top-level item gets that item's name as its
     * path, and deeper levels add a separator and the name. When the second piece of a path is 10
     * or more characters long, tempParentPath stays "" and that node's children are not visited,
     * so they are left out of propositionList and out of search.
     */
    private void calculatePathForPropositions(String parentPath, Proposition[] propositions) {
        for (int i = 0; i < propositions.length; i++) {
            propositions[i].setPath(parentPath);

            propositionList.add(propositions[i]);

            if (propositions[i].getChildren().length != 0) {

                String tempParentPath = "";

                if (parentPath.equals("")) {

                    tempParentPath = propositions[i].getName();

                } else {

                    String[] path = parentPath.split("path_separator");

                    if (path.length == 1) {

                        tempParentPath = parentPath + " path_separator/path_separator " + propositions[i].getName();

                    } else {

                        if (path[1].length() < 10) {
                            tempParentPath = path[0] + "path_separator" + path[1] + "/path_separator "
                                    + propositions[i].getName();
                        }
                    }
                }
                if (!tempParentPath.equals("")) {
                    calculatePathForPropositions(tempParentPath, propositions[i].getChildren());
                }

            }
        }
    }

    /**
     * A parent item opens a nested view once per touch. If it was the selected proposition, the
     * selection is cleared. A leaf only toggles the clicked row.
     */
    public void onPropositionItemClicked(Proposition propositionItem, View clickedListItemView) {
        if (propositionItem.getChildren().length != 0) {

            if (!isItemSelected) {   // disables multiple calls in one touch
                isItemSelected = true;
                propositionsView.openPropositionView(propositionItem);

                if (SelectPropositionItem.getInstance().getProposition() != null) {
                    if (propositionItem.getId().equals(SelectPropositionItem.getInstance().getProposition().getId())) {

                        SelectPropositionItem.getInstance().uncheckProposition(null);
                        SelectPropositionItem.getInstance().updateSelectProposition(null, null);
                    }
                }

                propositionsView.clearSearchBox();
                propositionsView.hideKeyBoard();
            }

        } else {
            propositionsView.toggleListItemView(clickedListItemView);

        }
    }

    public void setPropositions(Proposition[] props) {

        // Arrays.sort reorders the caller's array in place, and String.compareTo is
        // case-sensitive, so "Zeta" comes before "alpha".
        Arrays.sort(props, new Comparator<Proposition>() {
            @Override
            public int compare(Proposition proposition1, Proposition proposition2) {

                return proposition1.getName().compareTo(proposition2.getName());
            }
        });

        this.propositions = props;
    }
}
