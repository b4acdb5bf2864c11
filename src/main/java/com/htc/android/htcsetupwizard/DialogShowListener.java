/*
 * When a dialog is shown, applies the shared window setup from Util to its window. It then clears
 * FLAG_NOT_FOCUSABLE, so the dialog can take input focus whatever that setup set.
 */
package com.htc.android.htcsetupwizard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

final class DialogShowListener implements DialogInterface.OnShowListener {
    @Override
    public void onShow(final DialogInterface dialog) {
        if (dialog != null) {
            Dialog realDialog = (Dialog)dialog;
            Util.setupWindow(realDialog.getWindow());
            realDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
