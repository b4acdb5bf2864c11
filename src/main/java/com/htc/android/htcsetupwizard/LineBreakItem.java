/*
 * Setup list entry of type LINE_BREAK with no data beyond its type.
 */
package com.htc.android.htcsetupwizard;

public class LineBreakItem extends SetupItem
{
    public LineBreakItem()
    {
        this.type = ItemType.LINE_BREAK;
    }
}
