/*
 * Reuses MainActivity except for two hooks: it reports the NON_OWNER_OEM_POST_SETUP mode and
 * answers true to isIconLaunch.
 */
package com.htc.android.htcsetupwizard;

import android.os.Bundle;
import android.util.Log;

public class NonOwnerSetupActivity extends MainActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w("OOBE_NonOwnerSetupActivity", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ActivityMode getSetupMode() {
        return ActivityMode.NON_OWNER_OEM_POST_SETUP;
    }

    @Override
    protected boolean isIconLaunch() {
        return true;
    }
}
