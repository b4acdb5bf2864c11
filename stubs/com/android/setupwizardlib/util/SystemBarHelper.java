/* Stand-in for the setup-wizard layout library's SystemBarHelper: hides the status and navigation
 * bars of a window or dialog; a swipe shows them for a while. */
package com.android.setupwizardlib.util;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class SystemBarHelper {
    private SystemBarHelper() {
    }

    public static void hideSystemBars(Window window) {
        WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
        if (controller != null) {
            controller.setSystemBarsBehavior(
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsets.Type.systemBars());
        }
    }

    public static void hideSystemBars(Dialog dialog) {
        hideSystemBars(dialog.getWindow());
    }
}
