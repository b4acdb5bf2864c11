package com.htc.android.htcsetupwizard.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the data-collection screen's device name in step with the name field; finish() writes it.
 */
class DeviceNameWatcher implements TextWatcher {
    final DataCollectionActivity activity;

    DeviceNameWatcher(DataCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.deviceName = s.toString();
    }
}
