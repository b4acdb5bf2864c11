/*
 * Holds a slot row's child views so SlotRadioAdapter can bind a recycled row without looking the
 * views up again. It also switches the row's enabled state in one call.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

class SlotViewHolder {
    final SlotRadioAdapter adapter;
    public View view;
    public TextView title;
    public TextView networkMode;
    public TextView summary;
    public ImageView slotIcon;
    public RadioButton radio;

    public SlotViewHolder(SlotRadioAdapter adapter, View view, TextView title, TextView summary, TextView networkMode, ImageView slotIcon, RadioButton radio) {
        this.adapter = adapter;
        this.view = view;
        this.title = title;
        this.summary = summary;
        this.networkMode = networkMode;
        this.slotIcon = slotIcon;
        this.radio = radio;
    }
    
    /**
     * Toggles the row, title, summary, network mode and radio together; the slot icon keeps its
     * state. All five are assumed non-null, so a missing view fails here.
     */
    public void setItemsEnabled(boolean enabled){
        this.view.setEnabled(enabled);
        this.title.setEnabled(enabled);
        this.summary.setEnabled(enabled);
        this.networkMode.setEnabled(enabled);
        this.radio.setEnabled(enabled);
    }
}
