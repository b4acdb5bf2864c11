/*
 * Click listener for the operator picker list; it marks the tapped row as the selected operator in
 * the picker activity's adapter, passing the position unchanged.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;
import android.widget.AdapterView;

class PickerItemClickListener implements AdapterView.OnItemClickListener
{
    final PickerStateReceiver receiver;

    PickerItemClickListener(PickerStateReceiver pickerStateReceiver)
    {
        receiver = pickerStateReceiver;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        receiver.activity.adapter.selectOperator(position);
    }
}
