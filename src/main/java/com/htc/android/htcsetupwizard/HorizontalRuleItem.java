/*
 * Setup list entry of type HORIZONTAL_RULE with no data beyond its type.
 */
package com.htc.android.htcsetupwizard;

public class HorizontalRuleItem extends SetupItem
{
    public HorizontalRuleItem()
    {
        this.type = ItemType.HORIZONTAL_RULE;
    }
}
