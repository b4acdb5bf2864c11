/*
 * A MainActivity entry point that only logs onCreate and reports itself as an icon launch.
 */
package com.htc.android.htcsetupwizard;

import android.os.Bundle;
import android.util.Log;

public class SetupWizardActivity extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("OOBE_SetupWizardActivity", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isIconLaunch() {
        return true;
    }
}
