/*
 * Broadcast receiver that only writes a warning log line for each broadcast delivered to it,
 * whatever its action or extras.
 */
package com.htc.android.htcsetupwizard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PartnerCustomizationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("OEMOOBE_PartnerCustomizationReceiver", "PARTNER_CUSTOMIZATION received");
    }
}
