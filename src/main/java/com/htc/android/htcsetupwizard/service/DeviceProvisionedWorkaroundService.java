/*
 * Marks the device as set up by writing the global device-provisioned, secure user-setup-complete
 * and system "setup_wizard_has_run" values as 1, but only for the primary user and only when
 * needed. applyWorkaround reads the three values and writes all three if some but not all are set,
 * or if none is set and neither the HTC nor the Google setup wizard component is enabled. It runs
 * either as an IntentService job or through a direct static call with any Context.
 */
package com.htc.android.htcsetupwizard.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.Util;

public class DeviceProvisionedWorkaroundService extends IntentService {
    private static final String TAG = "OOBE_DeviceProvisionedWorkaroundService";

    public DeviceProvisionedWorkaroundService() {
        super(TAG);
    }

    protected void onHandleIntent(Intent intent) {
        applyWorkaround(this);
    }

    public static void applyWorkaround(Context context) {
        boolean isOwner = Util.isPrimaryUser();

        /* Do nothing if not setup_wizard in owner user */
        Log.w(TAG, "isOwner: " + isOwner);
        if (isOwner == false) {
            Log.w(TAG, "Not owner and skip doing workaround");
            return;
        }

        Log.w(TAG, "do workaround if needed");

        ContentResolver cr = context.getContentResolver();
        // Missing settings read as 0, so an unset value counts as not done.
        boolean isDeviceProvisioned = Settings.Global.getInt(cr, Settings.Global.DEVICE_PROVISIONED, 0) == 1;
        boolean isUserSetupComplete = Settings.Secure.getInt(cr, Settings.Secure.USER_SETUP_COMPLETE, 0) == 1;
        // When MainActivity.shouldSkipSetupWizardHasRunCheck returns true, the stored value is
        // ignored and treated as 0. With the other two values at 1, the mixed-state branch below
        // then still fires and writes setup_wizard_has_run as 1.
        boolean isSetupWizardHasRun = (MainActivity.shouldSkipSetupWizardHasRunCheck(context)) ? false :
            Settings.System.getInt(cr, "setup_wizard_has_run", 0) == 1;

        Log.w(TAG, "setting values, isDeviceProvisioned:" + isDeviceProvisioned +
                " isUserSetupComplete:" + isUserSetupComplete +
                " isSetupWizardHasRun:" + isSetupWizardHasRun);

        // Partially set values are completed; if none is set, they are written only when no setup wizard is enabled
        if (isDeviceProvisioned || isUserSetupComplete || isSetupWizardHasRun) {
            // Example: provisioned 1, user setup 0 and has run 0 is a mixed state, so all three
            // become 1. When all three are already 1, nothing is written.
            if (!isDeviceProvisioned || !isUserSetupComplete || !isSetupWizardHasRun) {
                writeSetupValues(context);
            }
        } else if (!isHtcOobeEnabled(context) && !isGoogleSuwEnabled(context)) {
                writeSetupValues(context);
        }
    }

    private static boolean isHtcOobeEnabled(Context context) {
        boolean ret = Util.isComponentEnabled(context, Util.htcSetupWizardComponent);
        Log.w(TAG, "Htc OOBE enabled: " + ret);
        return ret;
    }

    private static boolean isGoogleSuwEnabled(Context context) {
        boolean ret = Util.isComponentEnabled(context, Util.googleSetupWizardComponent);
        Log.w(TAG, "Google SUW enabled: " + ret);
        return ret;
    }

    /**
     * Writes all three values, including ones already at 1, in the order global, secure, then
     * system.
     */
    private static void writeSetupValues(Context context) {
        Log.w(TAG, "write setting values");

        ContentResolver cr = context.getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Secure.putInt(cr, Settings.Secure.USER_SETUP_COMPLETE, 1);
        Settings.System.putInt(cr, "setup_wizard_has_run", 1);
    }
}
