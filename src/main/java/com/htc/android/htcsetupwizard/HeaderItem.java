/*
 * Setup list entry of type HEADER holding a single text string.
 */
package com.htc.android.htcsetupwizard;

public class HeaderItem extends SetupItem
{
    public String text;

    public HeaderItem(String text)
    {
        this.type = ItemType.HEADER;
        this.text = text;
    }
}
