/*
 * Receiver for the customization picker activity. The customization-change and picker broadcasts
 * both finish the picker with OK. A SIM state change reporting LOADED rebuilds the list adapter
 * and, when a default operator index exists, selects that index and attaches the click listener.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class PickerStateReceiver extends BroadcastReceiver
{
    final CustomizationPickerActivity activity;

    PickerStateReceiver(CustomizationPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        if ("com.htc.intent.action.CUSTOMIZATION_CHANGE".equals(action)) {
            Log.i("OOBE_CustomizationPickerActivity", "Customization finished");
            this.activity.finishWithOk();
        } else if ("com.htc.action.CustomizationPicker".equals(action)) {
            Log.i("OOBE_CustomizationPickerActivity", "Customization Picker case");
            this.activity.finishWithOk();
        }
        else if (("android.intent.action.SIM_STATE_CHANGED".equals(action)) && ("LOADED".equals(intent.getStringExtra("ss"))))
        {
            // A fresh adapter is set on every LOADED broadcast. The selection and click listener
            // are added only when the activity's adapter field is non-null and defaultIndex is not
            // -1.
            this.activity.listView.setAdapter(this.activity.createAdapter());
	    if ((this.activity.adapter != null) && (this.activity.defaultIndex != -1)) {
                this.activity.adapter.setSelectedPosition(this.activity.defaultIndex);
                this.activity.listView.setOnItemClickListener(new PickerItemClickListener(this));
            }
        }
    }
}
