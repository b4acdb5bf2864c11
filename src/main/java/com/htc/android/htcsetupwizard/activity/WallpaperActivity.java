/*
 * Shows one wallpaper list item, with a title, a multi-line subtitle and a divider. The item's
 * clicks go to PersonalizeWallpaperClickListener, and the item and divider are styled with the
 * background and divider drawables from the HtcListView style.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.StyleableAttrs;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

public class WallpaperActivity extends BaseSetupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("OOBE_WallpaperActivity", "onCreate");
        super.onCreate(savedInstanceState);
        initViews();
    }
    
    private void initViews() {
        setContentLayout(R.layout.specific_wallpaper_activity);
        setHeaderTitle(R.string.wallpaper_title);
        Drawable listItemBg = null;
        Drawable divider = null;
        // Index 0 of the styled attributes is the list item background and index 1 is the divider,
        // and the array is recycled right after reading. If the array is null, both drawables stay
        // null and the views get no background.
        TypedArray a = obtainStyledAttributes(R.style.HtcListView, StyleableAttrs.ListView);
        if (a != null) {
            listItemBg = a.getDrawable(0);
            divider = a.getDrawable(1);
            a.recycle();
        }
        // Each view lookup is null-checked, so a layout without that id simply skips that view.
        HtcListItem item = (HtcListItem) findViewById(R.id.wallpaper_item);
        if(item != null){
            item.setOnClickListener(new PersonalizeWallpaperClickListener(this));
            item.setBackground(listItemBg);
        }
        HtcListItem2LineText title = (HtcListItem2LineText) findViewById(R.id.title);
        if (title != null) {
            title.setSecondaryTextSingleLine(false);
            title.setPrimaryText(R.string.wallpaper_listitem_title);
            title.setSecondaryText(R.string.wallpaper_listitem_subtitle);
        }
        ImageView divider_img = (ImageView) findViewById(R.id.divider);
        if(divider_img != null){
            divider_img.setBackground(divider);
        }
    }
}
