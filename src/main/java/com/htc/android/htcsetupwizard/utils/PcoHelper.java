/*
 * Polls a PCO value until one other than -1 appears, then runs a given task. waitForPco queries
 * once; while the value is -1 it posts a PcoRetryTask 500 ms later that calls waitForPco again,
 * and it counts attempts in retryCount. Once a value arrives or 1800 retries have passed, it
 * stores the value, resets the count and runs the task.
 */
package com.htc.android.htcsetupwizard.utils;

import android.os.Handler;
import android.util.Log;

import com.htc.android.htcsetupwizard.ProjectConfig;

public class PcoHelper {
    private static final String TAG = "OOBE_PCOHelper";
    private static final int MAX_RETRY_COUNT = 1800;
    private static final long TIME_STEP_WAIT_PCO = 500L;

    /**
     * Computed once when the class loads: true only when ProjectConfig.pcoFeature is set and the
     * Phone customization reader enables featurePco.
     */
    public static final boolean featureEnabled = isPcoFeatureEnabled();

    private int pcoValue = -1;
    /**
     * Bound to the looper of the thread that constructs the helper, so retries run on that thread.
     */
    private Handler handler = new Handler();
    private int retryCount = 0;

    public boolean hasPcoValue() {
        return pcoValue != -1;
    }

    public int getPcoValue() {
        return pcoValue;
    }

    public void waitForPco(Runnable taskAfterGetPco) {
        int pco = queryPcoValue();
        // 1800 retries at 500 ms each come to about 900 seconds. After that the value is stored
        // even if it is still -1, so hasPcoValue stays false.
        boolean timeout = retryCount >= MAX_RETRY_COUNT;
        // Logs on every 60th attempt, roughly every 30 seconds.
        if (retryCount % 60 == 0) {
            Log.d(TAG, "pco = " + pco);
        }
        if (-1 == pco && !timeout) {
            handler.postDelayed(new PcoRetryTask(this, taskAfterGetPco), TIME_STEP_WAIT_PCO);
            retryCount++;
        } else {
            if (timeout) {
                Log.w(TAG, "get pco timeout");
            }
            Log.w(TAG, "pco = " + pco);
            pcoValue = pco;
            retryCount = 0;
            taskAfterGetPco.run();
        }
    }

    private static boolean isPcoFeatureEnabled() {
        boolean ret = false;
        if (ProjectConfig.pcoFeature) {
            ret = new com.htc.customization.reader.CustomizationManager().getReader("Phone", 0x1, false).readBoolean("featurePco", false);
        }
        return ret;
    }

    public static int queryPcoValue() {
        int value = -1;
        try {
            // Any failure of this lookup returns -1, the same result as no value.
            value = com.htc.lib3.phonecontacts.telephony.e.a().a("getPcoExtra", null).getInt("pco_value", -1);
        } catch (Exception e) {
            Log.w(TAG, "getPcoValue: ", e);
        }
        return value;
    }
}
