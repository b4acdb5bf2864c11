/*
 * Whenever the window regains focus, reapplies the system UI flags for the given visibility. It
 * then pushes the window's current attributes back onto the view through updateViewLayout; losing
 * focus does nothing.
 */
package com.htc.android.htcsetupwizard;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

final class WindowFocusUpdater implements ViewTreeObserver.OnWindowFocusChangeListener {
    final View view;
    final boolean visible;
    final Window window;

    WindowFocusUpdater(final View view, final boolean visible, final Window window) {
        this.view = view;
        this.visible = visible;
        this.window = window;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        if (hasFocus) {
            Util.setSystemUiFlags(view, visible);
            window.getWindowManager().updateViewLayout(view, window.getAttributes());
        }
    }
}
