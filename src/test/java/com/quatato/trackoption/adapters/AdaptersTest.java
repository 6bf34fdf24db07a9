/*
 * These Robolectric tests mount each picker adapter on a real ListView inside a themed
 * FragmentActivity. They lay the list out at a fixed 480x1600 size and read back the text of the
 * rows actually built. setUp clears the SelectPropositionItem singleton so a pick from one test
 * cannot leak into another. search drives an adapter's filter and pumps the main looper until the
 * filter reports completion, so later assertions see the filtered list.
 */
package com.quatato.trackoption.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quatato.R;
import com.quatato.connectivity.entitys.ActivityTypeItem;
import com.quatato.connectivity.entitys.AttributeData;
import com.quatato.connectivity.entitys.Proposition;
import com.quatato.connectivity.entitys.requests.AddNewDataAttributeRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

/**
 * The pickers' list adapters on a list view: the rows they show, their search and their pick.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private FragmentActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme has to be set before setup creates the activity, since the rows' layouts are
        // inflated under it.
        controller.get().setTheme(R.style.OneBaseStyle);
        activity = controller.setup().get();
        list = new ListView(activity);
        activity.setContentView(list);
        SelectPropositionItem.getInstance().clear();
    }

    /** Lays the list out with the adapter and returns the text of each row shown. */
    private String shown(ListAdapter adapter, int textId) {
        list.setAdapter(adapter);
        // Measuring and laying out at an exact size makes the list create child views. Only rows
        // that fit in the 1600-pixel height become children, so the helper reports what would be
        // visible.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's text is wrapped in brackets so an empty text still shows, e.g.
            // "[Email][][Rating]".
            rows.append('[').append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append(']');
        }
        return rows.toString();
    }

    /** Types a search into the adapter's filter and waits until its result is shown. */
    private static void search(ArrayAdapter<?> adapter, String text) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        adapter.getFilter().filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done.countDown();
            }
        });
        // Android's Filter works off the main thread and reports on the main looper. The loop
        // therefore sleeps 10 ms and idles the looper up to 500 times, about five seconds, before
        // the count check fails.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
    }

    @Test
    public void attributesWithoutADisplayNameAreListedAndSearchedAndAFilteredOutPickIsDropped() throws Exception {
        // Attribute 407 has no displayName, so its row is expected to show empty text rather than
        // break the list.
        AttributeData[] attributes = new Gson().fromJson("[{\"id\":\"401\",\"displayName\":\"Email\",\"dataType\":\"SYMBOLIC\"},"
                + "{\"id\":\"407\",\"dataType\":\"SYMBOLIC\"},{\"id\":\"403\",\"displayName\":\"Rating\",\"dataType\":\"NUMERIC\"}]",
                AttributeData[].class);
        ListDataAttributesAdapter adapter = new ListDataAttributesAdapter(activity, R.layout.oneres_list_item_data_attributes);
        // The original data is handed over apart from addAll. The searches below expect rows
        // hidden by one search to return in the next, so they must filter from it.
        adapter.setOriginalAttributeData(attributes);
        adapter.addAll(attributes);
        assertEquals("[Email][][Rating]", shown(adapter, R.id.text_data_attributes));

        // This picks the third row, Rating with id 403, together with its row view.
        adapter.setSelectPosition(2, list.getChildAt(2));
        assertEquals("403", adapter.getSelectItem().getId());
        search(adapter, "ema");
        assertEquals("[Email]", shown(adapter, R.id.text_data_attributes));
        // Rating does not match "ema", so the pick is expected to be dropped while it is filtered
        // out.
        assertNull(adapter.getSelectItem());
        search(adapter, "a");
        // "a" matches both Email and Rating, and the pick of 403 is expected back once its row is
        // listed again.
        assertEquals("403", adapter.getSelectItem().getId());
    }

    @Test
    public void newAttributesShowEveryRowInAnyOrderAndALoadReplacesThem() {
        NewDataAttributeAdapter adapter = new NewDataAttributeAdapter(activity, R.layout.oneres_list_item_data_attributes);
        adapter.addAll(new AddNewDataAttributeRequest(null, 1, 1, null, "SYMBOLIC", null, "email", null),
                new AddNewDataAttributeRequest(null, 1, 1, null, "SYMBOLIC", null, null, null),
                new AddNewDataAttributeRequest(null, 1, 1, null, "NUMERIC", null, "rating", null));
        // A list scrolled to its end asks for the last row first.
        assertNotNull(adapter.getView(2, null, list));
        assertEquals("[email][][rating]", shown(adapter, R.id.text_data_attributes));
        // This adapter's setSelectPosition takes only the position, unlike the attributes
        // adapter's, which also takes the row view.
        adapter.setSelectPosition(2);

        // A second addAll is expected to replace the three rows instead of appending, and to clear
        // the pick made on position 2.
        adapter.addAll(new AddNewDataAttributeRequest(null, 1, 1, null, "SYMBOLIC", null, "nickname", null));
        assertEquals("[nickname]", shown(adapter, R.id.text_data_attributes));
        assertNull(adapter.getSelectItem());
    }

    @Test
    public void adaptersMadeWithTheirItemsListThem() {
        // Both adapters get their items through the constructor with no addAll, and their rows
        // keep the array's order.
        Proposition[] propositions = {new Proposition("205", "Support"), new Proposition("206", "Sales")};
        assertEquals("[Support][Sales]", shown(new PropositionArrayAdapter(activity,
                R.layout.oneres_list_item_proposition, propositions), R.id.text_proposition));

        ActivityTypeItem[] types = new Gson().fromJson("[{\"id\":\"301\",\"name\":\"Viewed\"},{\"id\":\"302\",\"name\":\"Clicked\"}]",
                ActivityTypeItem[].class);
        assertEquals("[Viewed][Clicked]", shown(new ActivityTypesArrayAdapter(activity,
                R.layout.oneres_list_item_activty_types, types), R.id.activity_type_name));
    }
}
