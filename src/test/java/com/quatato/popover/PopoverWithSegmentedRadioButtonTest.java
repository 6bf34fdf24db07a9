package com.quatato.popover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quatato.popover.segmented.PopoverTabs;
import com.quatato.utils.ElementItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopoverWithSegmentedRadioButtonTest {

    private static final String INTERACTION = "/Main";
    private static final String TITLE = "/Main/LV/LI4/title";

    private ElementItem item(String path) {
        return new ElementItem(new View(RuntimeEnvironment.getApplication()), path, INTERACTION);
    }

    @Test
    public void popoverOpensOnTheTabOfWhatWasTapped() {
        assertEquals(PopoverTabs.REGION_TAB, PopoverWithSegmentedRadioButton.getStartTab(item(INTERACTION), true, false));
        ElementItem title = item(TITLE);
        assertEquals(PopoverTabs.ELEMENT_TAB, PopoverWithSegmentedRadioButton.getStartTab(title, false, true));
        title.setGroupPoint(true);
        assertEquals(PopoverTabs.GROUP_TAB, PopoverWithSegmentedRadioButton.getStartTab(title, false, true));
        title.setInInteractionContext(true);
        assertEquals(PopoverTabs.ELEMENT_TAB, PopoverWithSegmentedRadioButton.getStartTab(title, false, true));
    }

    @Test
    public void eachTabListsItsOwnPoints() {
        ElementItem title = item(TITLE);
        assertTrue(PopoverWithSegmentedRadioButton.isPointOfTab(null, title, PopoverTabs.REGION_TAB));
        assertFalse(PopoverWithSegmentedRadioButton.isPointOfTab(TITLE, title, PopoverTabs.REGION_TAB));

        assertTrue(PopoverWithSegmentedRadioButton.isPointOfTab(TITLE, title, PopoverTabs.ELEMENT_TAB));
        assertFalse(PopoverWithSegmentedRadioButton.isPointOfTab("/Main/LV/LI*/title", title, PopoverTabs.ELEMENT_TAB));

        assertTrue(PopoverWithSegmentedRadioButton.isPointOfTab("/Main/LV/LI*/title", title, PopoverTabs.GROUP_TAB));
        assertFalse(PopoverWithSegmentedRadioButton.isPointOfTab("/Main/LV/LI*/icon", title, PopoverTabs.GROUP_TAB));
        assertFalse(PopoverWithSegmentedRadioButton.isPointOfTab(TITLE, title, PopoverTabs.GROUP_TAB));

        // A child that fills its list item shows the list item's points.
        ElementItem listItem = item("/Main/LV/LI4");
        ElementItem filling = new ElementItem(new View(RuntimeEnvironment.getApplication()), TITLE, INTERACTION, listItem);
        assertFalse(PopoverWithSegmentedRadioButton.isPointOfTab("/Main/LV/LI4", filling, PopoverTabs.ELEMENT_TAB));
        filling.setCanAddListItemTrackingPoint(true);
        assertTrue(PopoverWithSegmentedRadioButton.isPointOfTab("/Main/LV/LI4", filling, PopoverTabs.ELEMENT_TAB));
    }

    @Test
    public void groupPointsAreAddedOnTheRepeatingPathOfTheInnermostListItem() {
        assertEquals("/Main/LV/LI*/title", PopoverWithSegmentedRadioButton.getGroupPath(TITLE));
        assertEquals("/Main/LV/LI2/LV/LI*", PopoverWithSegmentedRadioButton.getGroupPath("/Main/LV/LI2/LV/LI13"));
    }
}
