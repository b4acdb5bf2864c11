/*
 * Handles submission of the billing password: it adjusts the current and previous POA snapshots,
 * then writes the typed text on a background thread while the screen shows verification.
 */
package com.htc.android.htcsetupwizard.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.htc.android.htcsetupwizard.utils.PoaState;

class BillingClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    BillingClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        final PoaState poaValues = this.activity.poaValues;
        // With enterBillingFlag set, the earlier snapshot is restored as current and the old
        // current becomes previous, so the two are swapped; without the flag, current is only
        // copied into previous.
        if (this.activity.enterBillingFlag) {
            this.activity.poaValues = this.activity.previousPoaValues;
        }
        this.activity.previousPoaValues = poaValues;
        final String input = this.activity.inputEdit.getText().toString();
        // Empty input is logged and nothing is submitted, so the screen stays as it is.
        if (!TextUtils.isEmpty((CharSequence) input)) {
            this.activity.hideKeyboard();
            this.activity.showVerifying();
            this.activity.registerPoaObserver();
            new Thread(new BillingSubmitTask(this, input)).start();
        } else {
            Log.w("OOBE_PoaVzwActivity", "Billing passwrod is null");
        }
    }
}
