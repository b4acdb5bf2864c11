/*
 * Works like ViewPreDrawFlagListener with visibility fixed at false: reapplies system UI flags
 * before each draw and never cancels the draw.
 */
package com.htc.android.htcsetupwizard;

import android.view.View;
import android.view.ViewTreeObserver;

final class ViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final View view;

    ViewPreDrawListener(final View view) {
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        Util.setSystemUiFlags(view, false);
        return true;
    }
    
}
