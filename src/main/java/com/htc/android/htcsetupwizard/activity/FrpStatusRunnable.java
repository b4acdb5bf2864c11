/*
 * Work run when customization finishes. Outside a FOTA upgrade, it reads the FRP status and MVNO
 * support and stores them as extras on the activity's result intent. For customer-13 projects that
 * need a prepaid check, it then waits one second. Finally it posts UiFinishRunnable to the UI
 * thread, which decides how the activity finishes.
 */
package com.htc.android.htcsetupwizard.activity;

import android.util.Log;

import com.htc.android.htcsetupwizard.FunctionSupport;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.utils.CapabilityStatus;
import com.htc.android.htcsetupwizard.utils.FrpHelper;

class FrpStatusRunnable implements Runnable
{
    final CustomizationActivity activity;

    FrpStatusRunnable(CustomizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!("com.htc.FOTA_UPGRADE".equals(this.activity.customizedReason))) {
            Log.w("OOBE_CustomizationActivity", "handleCustomizationFinish");
            CapabilityStatus frpStatus = FrpHelper.getStatus(this.activity);
            Log.w("OOBE_CustomizationActivity", "FRP: " + frpStatus);

	    this.activity.getResultIntent().putExtra("isChallengeSupported", frpStatus.supported);
	    this.activity.getResultIntent().putExtra("isChallengeRequired", frpStatus.challengeRequired);
	    this.activity.getResultIntent().putExtra("isMvnoSupported", FunctionSupport.isMvnoSupported(this.activity));
	    this.activity.getResultIntent().putExtra("isMvnoSupportedForSim2", FunctionSupport.isMvnoSupportedForSim2(this.activity));
        }
        else {
            Log.w("OOBE_CustomizationActivity", "handleCustomizationFinish, Fota case, skip getting FRP status and MVNO");
        }

        if ((ProjectConfig.isCustomer13) && (this.activity.needPrepayCheck())) {
            try {
                // The sleep blocks whatever thread runs this; an interrupt only ends it early, is
                // logged, and the flow continues.
                Thread.sleep(1000L);
                Log.i("OOBE_CustomizationActivity", "slept for: 1000");
            }
            catch (InterruptedException ex) {
                Log.d("OOBE_CustomizationActivity", "InterruptedException: ", ex);
            }
        }
        // Whichever branch ran above, the finish step is always posted to the UI thread.
        this.activity.runOnUiThread(new UiFinishRunnable(this));
    }
}
