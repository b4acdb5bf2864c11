/*
 * Binder for a SimpleAdapter list. It binds Drawable data into ImageViews itself and returns true;
 * for every other pair it returns false so the adapter does its default binding.
 */
package com.htc.android.htcsetupwizard.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

public class MailAccountViewBinder implements SimpleAdapter.ViewBinder {
    final TinySetupMailVzwActivity activity;

    public MailAccountViewBinder(final TinySetupMailVzwActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Object object, String text) {
        boolean result;
        if (view instanceof ImageView && object instanceof Drawable) {
            ((ImageView) view).setImageDrawable(((Drawable) object));
            result = true;
        } else {
            // Text views holding strings only get a two-line limit here. Because false is
            // returned, the adapter still sets the text itself.
            if (view instanceof TextView && object instanceof String) {
                ((TextView) view).setLines(2);
            }
            result = false;
        }
        return result;
    }
}
