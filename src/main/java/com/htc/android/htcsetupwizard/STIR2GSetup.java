/*
 * A MainActivity entry point that runs in POST_R2G_SETUP_ACTIVITY mode, counts as an icon launch,
 * and marks the user as operated right after the superclass onCreate.
 */
package com.htc.android.htcsetupwizard;

import android.os.Bundle;
import android.util.Log;

public class STIR2GSetup extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w("OOBE_STIR2GSetup", "launch by POST_R2G_SETUP_ACTIVITY");
        super.onCreate(savedInstanceState);

        Util.setUserOperated(this);
    }

    @Override
    protected boolean isIconLaunch() {
        return true;
    }

    @Override
    protected ActivityMode getSetupMode() {
        return ActivityMode.POST_R2G_SETUP_ACTIVITY;
    }
}
