package com.htc.android.htcsetupwizard.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the activity's password in step with the text field, so it is checked on next and saved
 * with the instance state.
 */
class PasswordTextWatcher implements TextWatcher {
    final OOBELockActivity activity;

    PasswordTextWatcher(final OOBELockActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(final Editable editable) {
        this.activity.password = editable.toString();
    }

    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }
}
