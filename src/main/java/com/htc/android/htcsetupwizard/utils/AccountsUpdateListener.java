/*
 * Names the device after the first usable account that AccountManager reports, then stops
 * listening. Each update scans the accounts in order. A usable name contains an @ sign, is not one
 * of the excluded names and has text before its first @. The first match goes through
 * AutoSetDevNameHelper, which removes this listener before the Bluetooth name is written.
 */
package com.htc.android.htcsetupwizard.utils;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.util.Log;

import com.htc.android.htcsetupwizard.Util;

class AccountsUpdateListener implements OnAccountsUpdateListener {
    private final String[] excludedAccounts;
    final AutoSetDevNameHelper helper;

    AccountsUpdateListener(AutoSetDevNameHelper helper) {
        this.helper = helper;
        excludedAccounts = new String[]{"MobileEmail@mail.carrier-one.example",
                "MeineRufnummer@carrier-two.example"};
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        Log.d("OOBE_AutoSetDevNameHelper", "onAccountsUpdated()");
        accountLoop:
        for (Account acct : accounts) {
            if (acct.name.contains("@")) {
                for (String excludedAccount : excludedAccounts)
                    if (excludedAccount.equals(acct.name))
                        continue accountLoop;

                //get account name
                int index = acct.name.indexOf("@");
                String deviceName = acct.name.substring(0, index);
                // The prefix is everything before the first @, so a name that starts with @ gives
                // an empty prefix and the scan moves on to the next account.
                if (!deviceName.isEmpty()) {
                    helper.stopAutoSetDevName();
                    Util.setBluetoothName(helper.context.getContentResolver(), deviceName);
                    if (AutoSetDevNameHelper.debugEnabled)
                        Log.d("OOBE_AutoSetDevNameHelper", "Set device name: " + deviceName);
                    return;
                }
            }
        }
    }
}
