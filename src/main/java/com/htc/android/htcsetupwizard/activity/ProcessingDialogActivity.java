/*
 * Shows a non-cancelable restart progress dialog on a transparent window, gated by the static flag
 * set through setShouldShow. If the flag is false at creation or on resume, the activity finishes
 * at once. While it is up, getInstance publishes the live instance. A DismissRunnable is posted
 * five seconds after the dialog appears, and onDestroy cancels that post, dismisses the dialog and
 * clears the instance.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.util.HtcCommonUtil;

public class ProcessingDialogActivity extends Activity {
    private static final String TAG = "OOBE_ProcessingDialogActivity";
    /**
     * Shared by the whole process and read in both onCreate and onResume, so clearing it while the
     * activity is paused makes it finish when it returns.
     */
    private static boolean shouldShow = false;

    /**
     * Set only on the shown path of onCreate and cleared in onDestroy.
     */
    private static ProcessingDialogActivity instance = null;

    private HtcProgressDialog progressDialog;

    public static ProcessingDialogActivity getInstance() {
        return instance;
    }

    public static void setShouldShow(boolean show) {
        shouldShow = show;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: " + shouldShow);
        super.onCreate(savedInstanceState);

        if (!shouldShow) {
            finish();
        } else {
            getTheme().applyStyle(R.style.HtcDeviceDefault, true);
            HtcCommonUtil.initTheme(this, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            instance = this;
            showProcessingDialog();
            handler.postDelayed(new DismissRunnable(this), 5000);
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: " + shouldShow);
        super.onResume();
        if (!shouldShow) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        instance = null;
        super.onDestroy();
    }

    /**
     * Field initializers run at construction, so this handler exists before onCreate uses it, even
     * though it is declared later.
     */
    private Handler handler = new Handler();

    private void showProcessingDialog() {
        Log.i(TAG, "showProcessingDialog");
        // Built once per activity. setCancelable(false) keeps the back key from dismissing it.
        if (progressDialog == null) {
            progressDialog = new HtcProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.setupwizard_app_name);
            progressDialog.setMessage(getResources().getString(R.string.restart));
            Util.setupDialog(progressDialog);
        }
        progressDialog.show();
    }
}
