package com.quatato.pokerchip;

/**
 * Defines constants that are used to sign the current state of the OnePokerChip.
 */
public abstract class PokerChipConstants {
    /** indicates that Admin mode is on */
    public static final int POKER_CHIP_ADMIN_MODE_ON_STATE = 2;
    /** indicates that Admin mode is off */
    public static final int POKER_CHIP_ADMIN_MODE_OFF_STATE = 1;


    /** indicates that Admin mode is showing the works */
    public static final int POKER_CHIP_PREVIEW_STATE_WORKS = 3;
    /** indicates that Admin mode is showing the launchpad */
    public static final int POKER_CHIP_PREVIEW_STATE_LAUNCHPAD = 4;
    /** indicates that Admin mode is showing the live */
    public static final int POKER_CHIP_PREVIEW_STATE_LIVE = 5;
}
