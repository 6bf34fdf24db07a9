/*
 * These tests check how ElementPathHelper classifies views and reads list-item paths. flags turns
 * a view's information into one string: its short name followed by a word for each flag set. That
 * way one assertion covers all four flags.
 */
package com.quatato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElementPathHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * This ListView subclass is declared here so that the expected "LV" shows classification
     * follows the class hierarchy, not the exact class.
     */
    private static class AppListView extends ListView {
        AppListView(Context context) {
            super(context);
        }
    }

    private static String flags(View view) {
        ElementPathHelper.ViewInformation info = ElementPathHelper.getViewInformation(view);
        return info.getShortName() + (info.isElement() ? " element" : "") + (info.isTrackingOnLoad() ? " load" : "")
                + (info.isTrackingOnTap() ? " tap" : "") + (info.hasCapture() ? " capture" : "");
    }

    @Test
    public void viewTypesTellWhatCanBeTrackedOrCaptured() {
        assertEquals("Button element tap", flags(new Button(context)));
        assertEquals("EditText element tap capture", flags(new EditText(context)));
        // A CheckBox is expected to be reported under its superclass's name, CompoundButton.
        assertEquals("CompoundButton element tap capture", flags(new CheckBox(context)));
        assertEquals("RG element tap capture", flags(new RadioGroup(context)));
        assertEquals("RB element tap capture", flags(new RatingBar(context)));
        assertEquals("LV element tap", flags(new AppListView(context)));
        // A plain layout is expected to carry no flags at all.
        assertEquals("ViewGroup", flags(new LinearLayout(context)));
        // The String overload classifies by type name alone, with no view.
        assertFalse(ElementPathHelper.getViewInformation("LinearLayout").isElement());
        assertEquals("LI", ElementPathHelper.getViewInformation("ListItem").getShortName());
        assertEquals("TI", ElementPathHelper.getViewInformation("TabItem").getShortName());
    }

    @Test
    public void listItemPositionsExpandRepeatingPaths() {
        // The number after LI is the position, 12 here. A path with no LI segment gives -1.
        assertEquals(12, ElementPathHelper.getListItemPosition("/Main/LV/LI12/title"));
        assertEquals(-1, ElementPathHelper.getListItemPosition("/Main/title"));
        // The * in the group path is replaced with the position, e.g. LI* with 12 becomes LI12,
        // the reverse of the lookup above.
        assertEquals("/Main/LV/LI12/title", ElementPathHelper.getGroupPathForListItemPosition("/Main/LV/LI*/title", 12));
    }
}
