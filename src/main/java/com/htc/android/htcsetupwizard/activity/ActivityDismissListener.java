/*
 * Dismiss listener that clears the activity's simDialog reference when the dialog closes, so the
 * activity stops holding a dismissed dialog.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.DialogInterface;

class ActivityDismissListener implements DialogInterface.OnDismissListener
{
    final CustomizationActivity activity;

    ActivityDismissListener(CustomizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        this.activity.simDialog = null;
    }
}
