/*
 * Before each draw of the view, reapplies Util.setSystemUiFlags with the stored visibility. It
 * returns true so the draw pass is never cancelled.
 */
package com.htc.android.htcsetupwizard;

import android.view.View;
import android.view.ViewTreeObserver;

final class ViewPreDrawFlagListener implements ViewTreeObserver.OnPreDrawListener {
    final View view;
    final boolean visible;

    ViewPreDrawFlagListener(final View view, final boolean visible) {
        this.view = view;
        this.visible = visible;
    }

    @Override
    public boolean onPreDraw() {
        Util.setSystemUiFlags(view, visible);
        return true;
    }
}
