/*
 * Setup list entry of type RADIO_GROUP that holds a title, an options list, the checked index and
 * a preference key. Values are stored as given, and nothing checks that the index lies within
 * options.
 */
package com.htc.android.htcsetupwizard;

import java.util.ArrayList;

public class RadioGroupItem extends SetupItem
{
    public int checkedIndex;
    public ArrayList options;
    public String prefKey;
    public String title;

    public RadioGroupItem(String title, int checkedIndex, ArrayList options, String preferenceKey)
    {
        this.type = ItemType.RADIO_GROUP;
        this.title = title;
        this.checkedIndex = checkedIndex;
        this.options = options;
        this.prefKey = preferenceKey;
    }
}
