/*
 * Timeout callback that, once its timer fires, asks the owning customization activity to show the
 * install-app dialog.
 */
package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.utils.TimeoutCallback;

class ActivityCheckCallback extends TimeoutCallback
{
    final CustomizationActivity activity;

    ActivityCheckCallback(CustomizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeout() {
            this.activity.showInstallAppDialog();
    }
}
