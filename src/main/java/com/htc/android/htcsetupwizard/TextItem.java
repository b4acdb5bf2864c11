/*
 * Setup list entry of type TEXT holding one text string.
 */
package com.htc.android.htcsetupwizard;

public class TextItem extends SetupItem
{
    public String text;

    public TextItem(String text)
    {
        this.type = ItemType.TEXT;
        this.text = text;
    }
}
