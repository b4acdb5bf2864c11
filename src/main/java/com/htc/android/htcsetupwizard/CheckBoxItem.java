/*
 * Setup list entry of type CHECKBOX that holds its label text, initial checked state and a
 * description, all public and changeable after construction.
 */
package com.htc.android.htcsetupwizard;

public class CheckBoxItem extends SetupItem
{
    public boolean checked;
    public String description;
    public String text;

    public CheckBoxItem(String text, boolean checked, String description)
    {
        this.type = ItemType.CHECKBOX;
        this.text = text;
        this.checked = checked;
        this.description = description;
    }
}
