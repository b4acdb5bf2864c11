/*
 * Names the device from an account when the setup flow asks for it. startAutoSetDevName registers
 * an AccountsUpdateListener only when the flow was not skipped and the customization turns the
 * feature on. That listener calls stopAutoSetDevName once it has set a name, and callers may also
 * call it to give up. The listening flag keeps at most one registration live.
 */
package com.htc.android.htcsetupwizard.utils;

import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.util.Log;

import com.htc.android.htcsetupwizard.CustomizationReader;
import com.htc.android.htcsetupwizard.Util;
import com.htc.lib.debug.DebugConfig;

public class AutoSetDevNameHelper {
    static final boolean debugEnabled = DebugConfig.DEBUG;
    Context context;
    //auto set device name from 1st account name
    private OnAccountsUpdateListener accountsListener;
    private boolean listening = false;//check if listening to account update and try to set device name

    public AutoSetDevNameHelper(Context context) {
        this.context = context;
    }

    public void startAutoSetDevName(boolean flowSkipped, CustomizationReader reader) {
        Log.d("OOBE_AutoSetDevNameHelper", "startAutoSetDevName()");
        if (!flowSkipped
                && reader != null && reader.isAutoSetDeviceName()
                && !listening) {
            Log.d("OOBE_AutoSetDevNameHelper", "startAutoSetDevName(): init");
            listening = true;
            accountsListener = new AccountsUpdateListener(this);
            // Passing true makes AccountManager call the listener right away with the current
            // accounts. The null handler has the calls delivered on the main thread.
            AccountManager.get(context).addOnAccountsUpdatedListener(accountsListener, null, true);
        }
    }

    public void stopAutoSetDevName() {
        Log.w("OOBE_AutoSetDevNameHelper", "stopAutoSetDevName()");
        if (debugEnabled) {
            Log.d("OOBE_AutoSetDevNameHelper", "Device Name: " + Util.getBluetoothName(context.getContentResolver()));
        }
        if (listening && accountsListener != null) {
            try {
                Log.d("OOBE_AutoSetDevNameHelper", "removeOnAccountsUpdatedListener");
                AccountManager.get(context).removeOnAccountsUpdatedListener(accountsListener);
            } catch (IllegalArgumentException e) {
                Log.d("OOBE_AutoSetDevNameHelper", "removeOnAccountsUpdatedListener exception: " + e);
            }
            accountsListener = null;
            listening = false;
        }
    }
}
