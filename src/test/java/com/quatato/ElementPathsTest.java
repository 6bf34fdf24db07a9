/*
 * Checks how OneInteractionElementsPath names the views of a screen, and how HierarchySpyDecorator
 * watches view groups, using views built in code under Robolectric. A path starts with the
 * interaction path and the root's class name, e.g. "/Main/FrameLayout". Each child then adds
 * either its id's entry name or its class name with a counter. Results go into shared maps from
 * path to element and from view to element, and roots maps an interaction path to its root
 * element. Lists get one element per row, named by position, and trackers match those rows with a
 * "*" in the path.
 */
package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quatato.connectivity.entitys.Trackers;
import com.quatato.utils.ElementItem;
import com.quatato.utils.ElementPathHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElementPathsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayMap<String, ElementItem> paths = new ArrayMap<>();
    private final ArrayMap<View, ElementItem> views = new ArrayMap<>();

    /**
     * Sets the id and returns the same view, so a view can be made and given an id in one
     * expression.
     */
    private <T extends View> T withId(T view, int id) {
        view.setId(id);
        return view;
    }

    @Test
    public void elementPathsUseIdsOrCountedTypeNames() {
        FrameLayout root = new FrameLayout(context);
        Button first = withId(new Button(context), android.R.id.button1);
        Button second = withId(new Button(context), android.R.id.button1);
        TextView unnamed0 = new TextView(context);
        TextView unnamed1 = new TextView(context);
        LinearLayout group = new LinearLayout(context);
        EditText field = new EditText(context);
        group.addView(field);
        TextView excluded = new TextView(context);
        // Marked to be ignored, so neither it nor any entry for it appears in the maps.
        InteractionIdHelper.setIgnoreInteractionTag(excluded);
        LinearLayout nestedInteraction = new LinearLayout(context);
        nestedInteraction.addView(new Button(context));
        // Has its own interaction path, so it and its button belong to "/Other" and are left out
        // of "/Main".
        InteractionIdHelper.setDefinedInteractionPath(nestedInteraction, "/Other");
        for (View child : new View[]{first, second, unnamed0, unnamed1, group, excluded, nestedInteraction}) {
            root.addView(child);
        }

        ArrayMap<String, ElementItem> roots = new ArrayMap<>();
        // Fills paths, views and roots in a single pass over root.
        OneInteractionElementsPath.getInstance().parseInteractionElements("/Main", root, paths, views, roots);

        String base = "/Main/FrameLayout";
        assertSame(root, roots.get("/Main").getElementView());
        assertSame(first, paths.get(base + "/button1").getElementView());
        // Both buttons share the id button1. The first takes the plain name, and the second takes
        // the name followed by a counter, giving "button10".
        assertSame(second, paths.get(base + "/button10").getElementView());
        // Views with no id are named by class with a counter in order: TextView0, then TextView1.
        assertSame(unnamed0, paths.get(base + "/TextView0").getElementView());
        assertSame(unnamed1, paths.get(base + "/TextView1").getElementView());
        // A group such as the LinearLayout is named by class alone, while its EditText leaf takes
        // counter 0.
        assertSame(field, paths.get(base + "/LinearLayout/EditText0").getElementView());
        assertEquals(base + "/LinearLayout", paths.get(base + "/LinearLayout/EditText0").getParentElement().getPath());
        // the excluded view and the nested interaction (with its content) are not elements here
        assertEquals(7, paths.size());
        assertFalse(views.containsKey(excluded));
        assertFalse(views.containsKey(nestedInteraction));
    }

    @Test
    public void listItemsArePathedByPositionAndMatchedByRepeatingPoints() {
        ListView list = new ListView(context);
        ElementItem listElement = new ElementItem(list, "/Main/LV", "/Main");
        // Gives the hand-made list element the view information computed for the ListView itself.
        listElement.setViewInformation(ElementPathHelper.getViewInformation(list));
        LinearLayout row = new LinearLayout(context);
        TextView title = withId(new TextView(context), android.R.id.text1);
        row.addView(title);

        // Row at position 4: its path is the list path with "/LI4" added, and its text1 child is
        // pathed under it by id.
        ElementItem item = OneInteractionElementsPath.getInstance().parseNewCollectionViewItem(listElement, "/Main", row, 4, paths, views);

        assertEquals("/Main/LV/LI4", item.getPath());
        assertEquals("LI", item.getViewInformation().getShortName());
        assertTrue(item.isGroup());
        // The row is found again from the list element and the position alone, through the paths
        // map.
        assertSame(item, OneInteractionElementsPath.getInstance().findCollectionViewChildElement(listElement, 4, paths));
        assertSame(title, paths.get("/Main/LV/LI4/text1").getElementView());

        Trackers repeating = new Trackers();
        // "*" in place of the position makes the tracker repeating. Its pattern matches text1
        // under any row, and text2, which no row has, gives null.
        repeating.setPath("/Main/LV/LI*/text1");
        assertTrue(repeating.isRepeating());
        assertSame(title, OneInteractionElementsPath.findMatchingElement(repeating.getPattern(), listElement).getElementView());
        repeating.setPath("/Main/LV/LI*/text2");
        assertNull(OneInteractionElementsPath.findMatchingElement(repeating.getPattern(), listElement));
    }

    @Test
    public void spyDecoratesAddedSubtreesAndRadioGroupsWithoutLoopingOrLosingTheirListener() {
        final List<String> seen = new ArrayList<>();
        final List<String> appSeen = new ArrayList<>();
        // Records each add and removal it is told about as a sign and the child's simple class
        // name.
        ViewGroup.OnHierarchyChangeListener spy = new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                seen.add("+" + child.getClass().getSimpleName());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                seen.add("-" + child.getClass().getSimpleName());
            }
        };
        FrameLayout root = new FrameLayout(context);
        RadioGroup radioGroup = new RadioGroup(context);
        // The app's own listener on the group records adds, to show it is still called after
        // decoration.
        radioGroup.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                appSeen.add("+" + child.getClass().getSimpleName());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        root.addView(radioGroup);
        HierarchySpyDecorator.decorateTree(root, spy);
        // Decorating twice must not wrap the listener again; otherwise seen would hold each event
        // twice.
        HierarchySpyDecorator.decorateTree(root, spy);

        RadioButton option = new RadioButton(context);
        radioGroup.addView(option);
        option.setChecked(true);
        LinearLayout later = new LinearLayout(context);
        // Added after decoration, yet its own TextView child is still reported, so added subtrees
        // get decorated as they arrive.
        root.addView(later);
        later.addView(new TextView(context));
        root.removeView(later);

        assertEquals("[+RadioButton, +LinearLayout, +TextView, -LinearLayout]", seen.toString());
        assertEquals("[+RadioButton]", appSeen.toString());
        // the group's own pass-through listener still wires its buttons
        assertEquals(option.getId(), radioGroup.getCheckedRadioButtonId());
    }
}
