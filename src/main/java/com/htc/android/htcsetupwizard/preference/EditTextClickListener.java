/*
 * Click handler for the preference's edit field: each tap toggles the soft keyboard through the
 * input method service taken from the owning preference's context, and does nothing when that
 * service is unavailable.
 */
package com.htc.android.htcsetupwizard.preference;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class EditTextClickListener implements View.OnClickListener {

    final HtcEditTextPreference owner;

    EditTextClickListener(HtcEditTextPreference owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager)owner.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
