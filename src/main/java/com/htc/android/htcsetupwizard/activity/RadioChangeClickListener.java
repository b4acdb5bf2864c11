package com.htc.android.htcsetupwizard.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Applies the slot row the user picks: row 0 is slot 0, row 1 slot 1.
 */
class RadioChangeClickListener implements AdapterView.OnItemClickListener {
    final SetPrimaryAndSmartSwitchSIMActivity activity;

    RadioChangeClickListener(SetPrimaryAndSmartSwitchSIMActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.confirmRadioChange(position);
    }
}
