/*
 * Kinds of setup list entries; OTHERS is the value a bare SetupItem keeps.
 */
package com.htc.android.htcsetupwizard;

public enum ItemType
{
    HEADER,
    TEXT,
    NAV_BUTTON,
    RADIO_GROUP,
    CHECKBOX,
    LINE_BREAK,
    HORIZONTAL_RULE,
    OTHERS;

    private ItemType()
    {
    }
}
