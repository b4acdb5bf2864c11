package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.htc.android.htcsetupwizard.ConnectingDialog;
import com.htc.android.htcsetupwizard.R;

/**
 * Waits for hands-free activation (HFA), which the OMA-DM client runs once the SIM is read. The
 * client reports its status in persist.omadm.hfa.status: 0 not needed, 1 running, 2 succeeded,
 * 3 failed, 4 succeeded with the device setup screen still to run. No value means it has not
 * started yet. HfaStatusPoller reads the status every 2 s.
 */
public class ChameleonHFAActivity extends BaseOobeActivity {
    private static final String TAG = "OOBE_ChameleonHFAActivity";
    private static final String DSS_ACTION = "com.htc.omadm.action.DEVICE_SETUP";

    /**
     * Set when the user leaves the page before activation ends. The wizard then skips the page
     * and gives the Wi-Fi page a longer connecting timeout.
     */
    private static boolean hfaSkipped = false;

    final Handler handler = new Handler();
    int pollCount = 0;
    boolean pageShown = false;
    boolean hfaPending = true;
    ConnectingDialog hfaDialog;

    public static boolean isHfaEnabled() {
        return SystemProperties.getBoolean("ro.omadm.hfa", false);
    }

    /**
     * The page is shown while a SIM is present and activation has not ended or is not known yet.
     */
    public static boolean shouldShow(Context context) {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        Integer status = fetchHfaStatus();
        return tm != null && tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT
                && (status == null || (isHfaNeeded(status) && !isHfaCompleted(status)));
    }

    public static boolean isHfaFailed() {
        Integer status = fetchHfaStatus();
        return status != null && status == 3;
    }

    public static boolean isHfaSkipped() {
        return hfaSkipped;
    }

    /**
     * Returns null while the client has reported nothing.
     */
    static Integer fetchHfaStatus() {
        try {
            return Integer.valueOf(SystemProperties.get("persist.omadm.hfa.status"));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean isHfaNeeded(int status) {
        return status != 0;
    }

    static boolean isHfaCompleted(int status) {
        return status >= 2;
    }

    static boolean hasDssIntent(Context context, int status) {
        return status == 4
                && context.getPackageManager().resolveActivity(new Intent(DSS_ACTION), 0) != null;
    }

    Intent buildDssIntent() {
        return new Intent(DSS_ACTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.hfa_title);
        setNextButtonHidden(true);
        setProgressShown(true);
        handler.post(new HfaStatusPoller(this));
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (hfaDialog != null) {
            hfaDialog.dismiss();
            hfaDialog = null;
        }
        super.onDestroy();
    }

    void showWaitingUi() {
        pageShown = true;
        setInformationResId(R.string.hfa_description_waiting);
        setNextButtonText(R.string.skip_no_abbrev);
        setNextButtonHidden(false);
    }

    /**
     * Next goes on and back returns to the Wi-Fi page.
     */
    void showHfaFailure() {
        Log.w(TAG, "showHfaFailure");
        setProgressShown(false);
        setInformationResId(R.string.hfa_description_failed);
        setNextButtonText(R.string.next);
        setNextButtonHidden(false);
    }

    void proceedToNext() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Leaving while activation runs stops the polling and marks it skipped. Skipping with next
     * first brings up a connection; HfaDismissCallback then shows that activation did not end.
     */
    @Override
    protected void onNavigate(int id) {
        if (hfaPending && (id == R.id.next || id == R.id.back)) {
            hfaPending = false;
            hfaSkipped = true;
            handler.removeCallbacksAndMessages(null);
            if (id == R.id.next) {
                hfaDialog = ConnectingDialog.showConnectingDialog(this, new HfaDismissCallback(this));
                return;
            }
        }
        super.onNavigate(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 60) {
            proceedToNext();
        }
    }
}
