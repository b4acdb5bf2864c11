/*
 * Handles SSN submission: it saves the current POA snapshot as previous, then writes the typed
 * text on a background thread while the screen shows verification.
 */
package com.htc.android.htcsetupwizard.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

class SsnClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    SsnClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        // Saved unconditionally, even when the input turns out empty.
        this.activity.previousPoaValues = this.activity.poaValues;
        final String input = this.activity.inputEdit.getText().toString();
        // Empty input is logged and nothing is submitted, so the screen stays as it is.
        if (!TextUtils.isEmpty((CharSequence) input)) {
            this.activity.hideKeyboard();
            this.activity.showVerifying();
            this.activity.registerPoaObserver();
            new Thread(new SsnSubmitTask(this, input)).start();
        } else {
            Log.w("OOBE_PoaVzwActivity", "SSN is null");
        }
    }
}
