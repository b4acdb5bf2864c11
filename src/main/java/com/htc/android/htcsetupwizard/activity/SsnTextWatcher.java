/*
 * Filters typed characters and enables the next button once the input is long enough for the
 * current POA sub-state.
 */
package com.htc.android.htcsetupwizard.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SsnTextWatcher implements TextWatcher {
    final PoaVzwActivity activity;

    SsnTextWatcher(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(final Editable editable) {
        String text = editable.toString();
        if (!TextUtils.isEmpty(text)) {
            // Only digits are accepted, plus upper-case letters for the billing password
            final char lastChar = text.charAt(text.length() - 1);
            if ((lastChar < '0' || lastChar > '9')
                    && (!"billing".equals(this.activity.poaValues.subState) || lastChar < 'A' || lastChar > 'Z')) {
                // The delete fires this watcher again, and the new last character has already
                // passed the check.
                editable.delete(text.length() - 1, text.length());
            }
        }
    }

    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // Without POA values the next button is left unchanged.
        if (this.activity.poaValues != null) {
            int minLength;
            // The SSN sub-states need at least 4 characters and all others need 1. For example,
            // "123" in "SSN" keeps next disabled, and "1234" enables it.
            if ("SSN+billing".equals(this.activity.poaValues.subState)
                    || "SSN".equals(this.activity.poaValues.subState)) {
                minLength = 4;
            } else {
                minLength = 1;
            }
            this.activity.setNextEnabled(charSequence.length() >= minLength);
        }
    }
}
