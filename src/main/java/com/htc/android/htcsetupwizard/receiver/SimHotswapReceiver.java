/*
 * Watches SIM state broadcasts and, when a SIM with a new serial number finishes loading, either
 * relaunches the setup flow or asks for a reboot. onReceive stores the context and posts each
 * SIM_STATE_CHANGED intent to a lazily created SimHotswapHandler, which calls handleSimState. That
 * compares the slot's current serial with the one saved by MainActivity, applies the by-SIM bypass
 * flags, and then either posts a reboot-dialog message or relaunches at once and posts delayed
 * show and dismiss messages for the processing dialog. The context field is shared with the
 * handler and holds whatever the latest broadcast delivered.
 */
package com.htc.android.htcsetupwizard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.TalkBackOverlayService;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.FunctionSupport;
import com.htc.android.htcsetupwizard.activity.CustomizationActivity;
import com.htc.android.htcsetupwizard.activity.ProcessingDialogActivity;
import com.htc.android.htcsetupwizard.activity.SIMRebootDialogActivity;

public class SimHotswapReceiver extends BroadcastReceiver {

    static final String TAG_RECEIVER = "OOBE_SimHotswapReceiver";
    static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    /**
     * Extra keys read from the SIM state intent: the state string and the slot index.
     */
    static final String EXTRA_SIM_STATE = "ss";
    static final String EXTRA_PHONE = "phone";

    /**
     * Message codes used as Message.what; each maps to one case in SimHotswapHandler.
     */
    static final int MSG_RECEIVER_DISMISS_PROCESSING_DIALOG = 100;
    static final int MSG_RECEIVER_SHOW_PROCESSING_DIALOG = 101;
    static final int MSG_RECEIVER_RELAUNCH_OOBE = 102;
    static final int MSG_RECEIVER_LAUNCH_OOBE = 103;
    static final int MSG_RECEIVER_SHOW_REBOOT_DIALOG = 104;

    /**
     * Context from the latest onReceive, read by the handler when its messages run.
     */
    Context context;
    private Handler handler;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        this.context = context;
        if (handler == null) {
            handler = new SimHotswapHandler(this);
        }
        if (ACTION_SIM_STATE_CHANGED.equals(intent.getAction())) {
            Message msg = Message.obtain(handler, MSG_RECEIVER_LAUNCH_OOBE, intent);
            handler.sendMessage(msg);
        }
    }

    /**
     * True only when the current serial is non-empty and differs from the saved one; e.g. saved A
     * with current B gives true, saved A with current A gives false, and an empty current serial,
     * including the invalid-subscription case, gives false. A null TelephonyManager also gives
     * false.
     */
    private boolean isSimChanged(Context context, int slot) {
        TelephonyManager teleMgr = TelephonyManager.from(context);

        if (teleMgr == null) {
            Log.w(TAG_RECEIVER, "null teleMgr");
            return false;
        }

        String currIccid;
        String prevIccid;

        // On multi-SIM devices the slot is first mapped to a subscription id; single-SIM devices
        // always compare against the saved entry for slot 0.
        if (teleMgr.isMultiSimEnabled()) {
            int subId = Util.getSubIdForSlot(slot);
            currIccid = (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) ? teleMgr
                    .getSimSerialNumber(subId) : "";
            prevIccid = MainActivity.getSimSerialNumber(context, slot);
        } else {
            currIccid = teleMgr.getSimSerialNumber();
            prevIccid = MainActivity.getSimSerialNumber(context, 0);
        }

        return !TextUtils.isEmpty(currIccid) && !currIccid.equals(prevIccid);
    }

    /**
     * Acts only on the state LOADED with a changed serial. With by-SIM properties, a
     * start-activity code of at most 1 records a bypass and skips the launch. Otherwise, when the
     * confirm-single-CID flag is 1, a stored bypass is consumed and the launch goes ahead, or else
     * the launch is skipped; the flag is reset to 0 in both cases.
     */
    final void handleSimState(Context context, int slot, String state) {

        Log.i(TAG_RECEIVER, "SIM state[" + slot + "]: " + state);
        if ("LOADED".equals(state)) {

            if (!isSimChanged(context, slot)) {
                Log.i(TAG_RECEIVER, "ICCID not changed");
                return;
            }

            boolean shouldLaunchOOBE = true;
            if (Util.isPropBySim()) {
                if (MainActivity.getStartActivityCode() <= 1) {
                    CustomizationActivity.setBypassLaunchOOBE(context, true);
                    shouldLaunchOOBE = false;
                } else {
                    if (CustomizationActivity.getConfirmSingleCidDialog(context) == 1) {
                        if (CustomizationActivity.hasBypassLaunchOOBE(context)) {
                            CustomizationActivity.setBypassLaunchOOBE(context, false);
                        } else {
                            shouldLaunchOOBE = false;
                        }
                        CustomizationActivity.setConfirmSingleCidDialog(context, 0);
                    }
                }
            }

            // Outside region 3 the reboot dialog is posted only when neither network switching nor
            // combined network support is present, otherwise nothing is triggered; region 3
            // relaunches directly.
            if (shouldLaunchOOBE) {
                if (!ProjectConfig.isRegion3()) {
                    if (!Util.isNetworkSwitchEnabled() && !FunctionSupport.isCombinedNetworkSupported(context)) {
                        Log.i(TAG_RECEIVER, "show reboot dialog");
                        handler.sendEmptyMessage(MSG_RECEIVER_SHOW_REBOOT_DIALOG);
                    } else {
                        Log.i(TAG_RECEIVER, "Combined Network, do not trigger it");
                    }
                } else {
                    launchOOBE(context); // re-launch OOBE.
                    // show dialog
                    handler.sendEmptyMessageDelayed(MSG_RECEIVER_SHOW_PROCESSING_DIALOG, 500);
                    // Both delays count from the relaunch, so the processing dialog appears 500 ms
                    // later and is dismissed at 5000 ms, staying about 4.5 s.
                    handler.sendEmptyMessageDelayed(MSG_RECEIVER_DISMISS_PROCESSING_DIALOG, 5000);
                }
            } else {
                Log.i(TAG_RECEIVER, "bypass launchOOBE");
            }
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing reboot dialog activity forward instead of stacking
     * another copy.
     */
    final void showRebootDialog(Context context) {
        Log.i(TAG_RECEIVER, "showRebootDialog");
        Intent intent = new Intent();
        intent.setClass(context, SIMRebootDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Marks the relaunch before starting the home-category main intent, then stops
     * TalkBackOverlayService. NEW_TASK allows the start from a non-activity context and CLEAR_TOP
     * removes activities above an existing instance. Any exception is logged and swallowed, so a
     * failed start also skips stopping the service.
     */
    final void launchOOBE(Context context) {
        Log.i(TAG_RECEIVER, "launchOOBE");
        try {
            // set relaunching status
            MainActivity.markRelaunching();

            // start OOBE
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            Log.i(TAG_RECEIVER, "stop TalkBackOverlayService");
            Intent service = new Intent();
            service.setClass(context, TalkBackOverlayService.class);
            context.stopService(service);
        } catch (Exception e) {
            Log.e(TAG_RECEIVER, "launchOOBE exception", e);
        }
    }

    /**
     * NEW_TASK lets the dialog activity start from a context that is not an activity.
     */
    final void showProcessingDialog(Context context) {
        Log.i(TAG_RECEIVER, "showProcessingDialog");
        Intent intent = new Intent();
        intent.setClass(context, ProcessingDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reads the last sticky SIM_STATE_CHANGED broadcast by registering a null receiver, which
     * returns that intent without subscribing; returns null when there is none or the state extra
     * is absent.
     */
    public static String getSimState(Context context) {
        String simState = null;
        Intent intent = context.registerReceiver(null, new IntentFilter(ACTION_SIM_STATE_CHANGED));
        if (intent != null && ACTION_SIM_STATE_CHANGED.equals(intent.getAction())) {
            simState = intent.getStringExtra(EXTRA_SIM_STATE);
        }
        return simState;
    }
}
