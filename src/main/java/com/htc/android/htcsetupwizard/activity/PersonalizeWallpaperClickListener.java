/*
 * Click handler that starts whichever activity handles the wallpaper personalization action. It
 * uses startActivity, so no result comes back to this page.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.view.View;

class PersonalizeWallpaperClickListener implements View.OnClickListener {
    final WallpaperActivity activity;

    PersonalizeWallpaperClickListener(final WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent("com.htc.intent.ACTION_PERSONALIZE_WALLPAPER");
        this.activity.startActivity(intent);
    }
}
