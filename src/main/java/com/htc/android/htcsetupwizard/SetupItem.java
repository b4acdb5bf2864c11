/*
 * Base class for setup list entries; each subclass overwrites type in its constructor, and
 * otherwise type stays OTHERS.
 */
package com.htc.android.htcsetupwizard;

public class SetupItem
{
    public ItemType type = ItemType.OTHERS;
}
