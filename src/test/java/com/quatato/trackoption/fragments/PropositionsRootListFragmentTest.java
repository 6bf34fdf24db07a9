/*
 * These Robolectric tests cover PropositionsRootListFragment in two modes, a proposition tree and
 * a list of data attributes. show adds the fragment to the activity's content view and then hands
 * it a submit menu item whose enabled flag the tests read. click fires the list's item click with
 * a freshly built row view, the way a tap would. Navigation into a child level goes through a
 * fragment transaction, so that test runs pending transactions before looking up the shown
 * fragment.
 */
package com.quatato.trackoption.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.quatato.One;
import com.quatato.R;
import com.quatato.connectivity.entitys.AttributeData;
import com.quatato.connectivity.entitys.Proposition;
import com.quatato.trackoption.adapters.SelectPropositionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PropositionsRootListFragmentTest {

    /**
     * There are two roots: Bonds with no children, and Accounts with one child, Savings. They are
     * listed out of name order so that sorting shows.
     */
    private static final String PROPOSITIONS =
            "[{\"id\":\"b\",\"name\":\"Bonds\"},{\"id\":\"a\",\"name\":\"Accounts\",\"children\":[{\"id\":\"a1\",\"name\":\"Savings\"}]}]";

    private FragmentActivity activity;
    private MenuItem submit;

    @Before
    public void setUp() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.OneBaseStyle);
        activity = controller.setup().get();
        // The submit item comes from a PopupMenu's menu, so it exists without an action bar.
        submit = new PopupMenu(activity, activity.findViewById(android.R.id.content)).getMenu().add("Submit");
        // This clears the singleton holding the picked proposition, so a pick from another test
        // cannot enable submit here.
        SelectPropositionItem.getInstance().clear();
    }

    private PropositionsRootListFragment show(PropositionsRootListFragment fragment) {
        // commitNow attaches the fragment synchronously, so its view and list exist as soon as
        // show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setSubmitMenuItem(submit);
        return fragment;
    }

    private static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The adapter builds the row view on the spot, and the position is passed as both the
        // position and the id.
        list.performItemClick(adapter.getView(position, null, list), position, position);
    }

    @Test
    public void aPickedLeafPropositionIsHeldAndEnablesSubmit() {
        PropositionsRootListFragment fragment = show(PropositionsRootListFragment.newPropositionsInstance(
                new Gson().fromJson(PROPOSITIONS, Proposition[].class)));
        ListView list = fragment.getListView();
        // Sorted by name.
        assertEquals("Accounts", ((Proposition) list.getAdapter().getItem(0)).getName());
        // Nothing is picked yet, so submit is expected to be disabled.
        assertFalse(submit.isEnabled());

        // After sorting, position 1 is Bonds, which has no children, so it becomes the held pick.
        click(list, 1);
        assertEquals("b", SelectPropositionItem.getInstance().getProposition().getId());
        assertTrue(submit.isEnabled());

        // A proposition with children opens the next level instead.
        click(list, 0);
        // Running pending transactions and then idling the main looper lets the child level's
        // fragment replace this one before the lookup.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotSame(fragment, shown);
        ListView children = ((PropositionsRootListFragment) shown).getListView();
        assertEquals(1, children.getAdapter().getCount());
        assertEquals("Savings", ((Proposition) children.getAdapter().getItem(0)).getName());
    }

    @Test
    public void aSearchListsMatchesUnderTheirParentPath() {
        PropositionsRootListFragment fragment = show(PropositionsRootListFragment.newPropositionsInstance(
                new Gson().fromJson(PROPOSITIONS, Proposition[].class)));
        ((EditText) fragment.getView().findViewById(R.id.search_input)).setText("sav");
        // The adapter is read right after setText with no looper idling, so the tree search is
        // expected to update the list at once.
        ListAdapter adapter = fragment.getListView().getAdapter();
        // The expected list is a group row for the parent Accounts, marked by the id
        // SEARCH_GROUP_ID, followed by the match Savings (a1).
        assertEquals(2, adapter.getCount());
        assertEquals("SEARCH_GROUP_ID", ((Proposition) adapter.getItem(0)).getId());
        assertEquals("Accounts", ((Proposition) adapter.getItem(0)).getName());
        assertEquals("a1", ((Proposition) adapter.getItem(1)).getId());
    }

    @Test
    public void aSearchOfTheAttributesPassesOneWithoutADisplayName() throws InterruptedException {
        // One gets its instance from the activity before the attributes mode is built.
        One.getInstance(activity);
        PropositionsRootListFragment fragment = show(PropositionsRootListFragment.newDataAttributesInstance(new Gson().fromJson(
                "[{\"id\":\"404\",\"name\":\"nickname\",\"displayName\":\"Nickname\",\"dataType\":\"SYMBOLIC\",\"dynamic\":true,\"enabled\":true},"
                        + "{\"id\":\"407\",\"name\":\"note\",\"dataType\":\"SYMBOLIC\",\"dynamic\":true,\"enabled\":true}]",
                AttributeData[].class)));
        ListAdapter adapter = fragment.getListView().getAdapter();
        // Both attributes are listed before searching, including 407, which has no displayName.
        assertEquals(2, adapter.getCount());
        ((EditText) fragment.getView().findViewById(R.id.search_input)).setText("nick");
        // The adapter filters on its own thread and shows the result on the main one.
        for (int i = 0; i < 500 && adapter.getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, adapter.getCount());
        // "nick" matches only Nickname, so 404 alone is expected. The attribute without a
        // displayName must not break the search.
        assertEquals("404", ((AttributeData) adapter.getItem(0)).getId());
    }
}
