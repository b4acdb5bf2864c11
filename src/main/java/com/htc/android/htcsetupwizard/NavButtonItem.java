/*
 * Setup list entry of type NAV_BUTTON that pairs an integer button id with its display label.
 */
package com.htc.android.htcsetupwizard;

public class NavButtonItem extends SetupItem
{
    public int buttonId;
    public String label;

    public NavButtonItem(int buttonId, String label)
    {
        this.type = ItemType.NAV_BUTTON;
        this.buttonId = buttonId;
        this.label = label;
    }
}
