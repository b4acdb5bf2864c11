package com.htc.android.htcsetupwizard.preference;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies what is typed back into the preference, so the text survives a rebind of the view.
 */
class EditTextWatcher implements TextWatcher {

    final HtcEditTextPreference owner;

    EditTextWatcher(HtcEditTextPreference owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.text = s.toString();
    }
}
