/*
 * Static helper for the OTA readiness wait: it shows a non-cancelable progress dialog and starts
 * two delayed messages on OtaReadyHandler. One is a 10 s timeout, the other a 1 s poll of the
 * ota_required setting. configure must be called first, because both the dialog and the settings
 * read use the stored context.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.lib1.cc.app.HtcProgressDialog;

class OtaProgressController {

    private static HtcProgressDialog progressDialog;
    private static Context context;
    static OtaCallback listener;

    /**
     * Built when the class loads, so it binds to that thread's looper. Message ids 100 and 101 are
     * handled by OtaReadyHandler.
     */
    static Handler handler = new OtaReadyHandler();

    public static void configure(Context context, OtaCallback listener) {
        OtaProgressController.context = context;
        OtaProgressController.listener = listener;
    }

    public static boolean isOtaReady() {
        return com.htc.android.htcsetupwizard.ProjectConfig.isCustomer8;
    }

    public static void showConnectingDialog() {
        Log.i("OOBE_OtaActivity", "showConnectingDialog");
        if (progressDialog == null) {
            progressDialog = new HtcProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getResources().getString(R.string.ota_wait));
            Util.setupDialog(progressDialog);
        }
        progressDialog.show();
        handler.sendEmptyMessageDelayed(100, 10000L);
        handler.sendEmptyMessageDelayed(101, 1000L);
    }

    public static void dismissProgressDialog() {
        Log.i("OOBE_OtaActivity", "dismissProgressDialog");
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Dropped so that the next showConnectingDialog builds a new dialog.
            progressDialog = null;
        }
    }

    public static int getOtaRequired() {
        // Returns -1 when the setting is absent, which the poll treats as not decided yet.
        int required = Settings.System.getInt(context.getContentResolver(), "ota_required", -1);
        Log.d("OOBE_OtaActivity", "OTA_REQ = " + required);
        return required;
    }
}
