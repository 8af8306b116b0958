/*
 * Integer view type codes of the kind DefaultBindableModel.Builder takes and getViewType returns.
 * The sixteen constants run from 0 to 15 with no gaps or duplicates, so each code names exactly
 * one kind of row.
 */
package de.welsabex.onair.phonegap.viewholders;

public class ViewTypes {
    public static final int AIRING_DETAILS_HEADER = 0;
    public static final int REMINDER = 1;
    public static final int SUBTITLE = 2;
    public static final int DESCRIPTION = 3;
    public static final int PARTICIPANT = 4;
    public static final int MORE_PARTICIPANTS = 5;
    public static final int AIRING = 6;
    public static final int MORE_OTHERRUNS = 7;
    public static final int FACT = 8;
    public static final int LINK = 9;
    public static final int SECTION = 10;
    public static final int PARTICIPANT_SMALL = 11;
    public static final int AIRING_SMALL = 12;
    public static final int CATEGORY = 13;
    public static final int STATION = 14;
    public static final int AD = 15;
}
