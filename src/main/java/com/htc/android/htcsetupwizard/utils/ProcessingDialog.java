/*
 * Wraps one non-cancelable HtcProgressDialog. show creates and displays it on the first call and
 * only swaps the message on later calls. dismiss hides it and drops the reference, so the next
 * show builds a new one.
 */
package com.htc.android.htcsetupwizard.utils;

import android.app.Activity;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.util.HtcCommonUtil;

public class ProcessingDialog {

    private Activity activity;
    private HtcProgressDialog dialog;

    public ProcessingDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(int dialogTextId) {
        Log.i("OOBE_ProcessingDialog", "showProcessingDialog");
        // Any id of zero or below falls back to the general progress title.
        if (dialogTextId <= 0)
            dialogTextId = R.string.general_progressbar_title;

        if (dialog == null) {
            // A failure while theming or showing is only logged; dialog keeps whatever was
            // assigned before the throw.
            try {
                HtcCommonUtil.initTheme(activity, 0);

                dialog = new HtcProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage(activity.getString(dialogTextId));
                com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(dialog);
                dialog.show();
            } catch (Exception e) {
                Log.w("OOBE_ProcessingDialog", e);
            }
        } else {
            dialog.setMessage(activity.getString(dialogTextId));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            // Clearing the reference even when the dialog is not showing makes the next show build
            // and display a new dialog instead of only changing the message.
            dialog = null;
        }
    }

    public boolean isShowing() {
        return (dialog != null) && dialog.isShowing();
    }
}
