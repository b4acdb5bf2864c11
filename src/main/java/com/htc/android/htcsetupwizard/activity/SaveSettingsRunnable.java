package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.TellHtcUtils;
import com.htc.android.htcsetupwizard.utils.BlinkfeedSettingsUtil;

/**
 * Saves the data-collection screen's choices. BlinkFeed settings are written only when that
 * section is shown.
 */
class SaveSettingsRunnable
    implements Runnable
{
    final DataCollectionActivity activity;

    SaveSettingsRunnable(DataCollectionActivity activity)  
    {
        this.activity = activity;
    }

    public void run() {
        if (this.activity.showBlinkfeed) {
            // The reset runs first, so the values written below come after it.
            this.activity.triggerDataReset();
            // A missing preference counts as unchecked, so false is written.
            boolean is_location_enable = false;
            if (this.activity.preciseLocationPref != null)
                is_location_enable = this.activity.preciseLocationPref.isChecked();

            boolean is_usage_data_enable = false;
            if (this.activity.usageDataPref != null)
                is_usage_data_enable = this.activity.usageDataPref.isChecked();

            BlinkfeedSettingsUtil.writeSettings(this.activity, is_location_enable, is_usage_data_enable);
        }

        // Apply a Tell HTC choice only when leaving via Next and none is stored yet
        if ((this.activity.showTellHtc) && (R.id.next == this.activity.pendingButtonId)) {
            String sTellHtc = TellHtcUtils.getTellHtcValue(this.activity);
            if (sTellHtc == null) {
                // Checked by default gives true. Otherwise the value is true only on an engineering
                // ROM and false elsewhere.
                boolean bTellHtcEnabled = true;
                if (this.activity.isDefaultTellHtcChecked)
                    bTellHtcEnabled = true;
                else if (!TellHtcUtils.isEngineeringRom())
                    bTellHtcEnabled = false;
                this.activity.applyTellHtcChoice(bTellHtcEnabled);
            }
        }
    }


}
