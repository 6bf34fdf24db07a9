package com.quatato.popover.segmented;

/**
 * The tabs of the admin popover: the clicked element, its interaction (region) and the group of
 * list items the element repeats in.
 */
public enum PopoverTabs {
    ELEMENT_TAB,
    REGION_TAB,
    GROUP_TAB
}
