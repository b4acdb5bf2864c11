/*
 * Decides during setup whether a COTA update is needed and reports the answer through one
 * callback. startCotaCheck either reuses a cached answer or broadcasts a check-in, registers two
 * receivers and posts a 10 second timeout. The first to arrive of an update reply, a cancel reply
 * or the timeout unregisters the receivers and calls processAfterCotaCheck. That method caches 0
 * or 1 and runs the callback. An update reply keeps its intent for getResult and getActiveTask,
 * and saveState and restoreState carry the cached answer across recreation.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;

public class COTAHelper {
    private Context context;
    private Runnable afterCheckCallback = null;

    private Intent cotaIntent = null;
    private BroadcastReceiver cotaUpdateReceiver = null;
    private BroadcastReceiver cotaCancelReceiver = null;
    private int cotaRequirement = -1;//-1: unknown, 0: cota not required, 1: cota required
    private boolean cotaActive = false;//check if cota receiver is active and waiting for action
    /**
     * Uses the looper of the thread that builds this helper. Message 206 is the timeout that
     * startCotaCheck posts.
     */
    private Handler handler = new CotaTimeoutHandler(this);

    public COTAHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the requirement survives. cotaIntent is not saved, so after a restore getActiveTask
     * returns null even when the requirement is 1.
     */
    public void saveState(Bundle bundle) {
        if(bundle != null)
            bundle.putInt("recoverCotaRequirement", cotaRequirement);
    }

    public void restoreState(Bundle bundle) {
        if(bundle != null)
            cotaRequirement = bundle.getInt("recoverCotaRequirement", -1);
    }

    /**
     * True from registering the receivers until a reply, the timeout or release.
     */
    public boolean isRunning() {
        return cotaActive;
    }

    /**
     * Both receivers call in here. The pending timeout is removed first so it cannot later report
     * false over a real reply. The receivers are unregistered so only the first reply counts.
     * Actions other than these two are ignored.
     */
    final void onCotaReceive2(Context context, Intent intent) {
        if (intent == null) {
            Log.d("OOBE_COTAHelper", "onCotaReceive(), intent is null");
            return;
        }

        String action = intent.getAction();
        Log.d("OOBE_COTAHelper", "onCotaReceive(), action=" + action);

        if ("com.htc.cota.COTA_UPDATE".equals(action)){
            handler.removeMessages(206);
            unregisterCotaReceivers();
            // Kept so that getResult can hand the update intent on.
            cotaIntent = intent;
            processAfterCotaCheck(true);
        } else if ("com.htc.cota.COTA_CANCEL".equals(action)) {
            handler.removeMessages(206);
            unregisterCotaReceivers();
            processAfterCotaCheck(false);
        }
    }

    public void startCotaCheck(boolean wifiConnected, ProcessingDialog progressDialog, Runnable afterCheckCallback) {
        Log.d("OOBE_COTAHelper", "startCotaCheck");
        // Stored before the branches because the cached and offline paths run the callback at
        // once, inside this call.
        this.afterCheckCallback = afterCheckCallback;
        if (wifiConnected && isCotaEnabled() && Util.isNetworkConnected("OOBE_COTAHelper", context)) {
            switch (cotaRequirement) {
                case 0:
                    processAfterCotaCheck(false);
                    break;
                case 1:
                    processAfterCotaCheck(true);
                    break;
                default:
                    registerCotaReceivers();
                    final Intent cotaCheckIntent = new Intent("com.htc.cota.CHECKIN");
                    cotaCheckIntent.setFlags(0x10000000);
                    context.sendBroadcast(cotaCheckIntent);
                    //wait for cota client
                    handler.sendEmptyMessageDelayed(206, 10000L);
                    if (progressDialog != null)
                        progressDialog.show(R.string.finishing_progressbar_title);
                    break;
            }
        } else {
            // Without Wi-Fi, the enabling system property or a network connection, the answer is
            // false at once.
            processAfterCotaCheck(false);
        }
    }

    final void processAfterCotaCheck(boolean isCOTANeeded) {
        Log.d("OOBE_COTAHelper", "processAfterCotaCheck: " + isCOTANeeded);
        // Caching the answer lets a repeated startCotaCheck skip the broadcast. After a timeout,
        // for example, the value becomes 0 and the next call goes straight to case 0.
        cotaRequirement = isCOTANeeded ? 1 : 0;
        if(afterCheckCallback != null)
            afterCheckCallback.run();
    }

    /**
     * The null checks make repeated calls harmless, whether they come from a reply, the timeout or
     * release. cotaActive is cleared even when nothing was registered.
     */
    final void unregisterCotaReceivers() {
        Log.d("OOBE_COTAHelper", "unregisterCotaActionReceivers");
        if (cotaUpdateReceiver != null) {
            context.unregisterReceiver(cotaUpdateReceiver);
            cotaUpdateReceiver = null;
        }
        if (cotaCancelReceiver != null) {
            context.unregisterReceiver(cotaCancelReceiver);
            cotaCancelReceiver = null;
        }
        cotaActive = false;
    }

    public void release() {
        unregisterCotaReceivers();
    }

    public Intent getResult() {
        Intent intent = new Intent();
        // The update intent is handed out once. After this, getActiveTask returns null and a
        // second call returns an empty intent.
        if (cotaRequirement == 1 && cotaIntent != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("CotaIntent", cotaIntent);
            intent.putExtras(bundle);
            cotaIntent = null;
        }
        return intent;
    }

    public Intent getActiveTask() {
        // Unlike getResult, this does not clear the kept intent. It returns null unless the answer
        // is 1 and an update reply supplied the intent.
        return cotaRequirement == 1 && cotaIntent != null ? cotaIntent : null;
    }

    private void registerCotaReceivers() {
        // Marked active before registering. The null checks keep a second call from registering
        // the same receiver twice.
        cotaActive = true;
        if (cotaUpdateReceiver == null) {
            cotaUpdateReceiver = new CotaUpdateReceiver(this);
            IntentFilter cotaActionFilter = new IntentFilter();
            cotaActionFilter.addAction("com.htc.cota.COTA_UPDATE");
            // Because the filter has a data scheme, only update intents that carry an http URI
            // match.
            cotaActionFilter.addDataScheme("http");
            context.registerReceiver(cotaUpdateReceiver, cotaActionFilter, "com.htc.permission.APP_PLATFORM", null, Context.RECEIVER_EXPORTED);
            Log.d("OOBE_COTAHelper", "CotaUpdateReceiver registered");
        }

        if (cotaCancelReceiver == null) {
            cotaCancelReceiver = new CotaCancelReceiver(this);
            final IntentFilter cotaCancelFilter = new IntentFilter("com.htc.cota.COTA_CANCEL");
            context.registerReceiver(cotaCancelReceiver, cotaCancelFilter, "com.htc.permission.APP_PLATFORM", null, Context.RECEIVER_EXPORTED);
            Log.d("OOBE_COTAHelper", "CotaCancelReceiver registered");
        }
    }

    private boolean isCotaEnabled() {
        final String enableCota = SystemProperties.get("ro.config.htc.enableCOTA");
        Log.d("OOBE_COTAHelper", "SystemProperties ro.config.htc.enableCOTA: " + enableCota);
        // Only the exact value "1" turns the check on.
        return enableCota.equals("1");
    }
}
