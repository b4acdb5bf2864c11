/*
 * Records a flow result and advances the activity one step.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.R;

class NextClickListener implements View.OnClickListener {
    final PoaVzwActivity activity;

    NextClickListener(final PoaVzwActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        // 12 when pco is exactly "PCO2", otherwise 11, which includes a null pco because equals is
        // called on the literal.
        this.activity.setFlowResult("PCO2".equals(this.activity.poaValues.pco) ? 12 : 11);
        this.activity.enterStep(R.id.next);
    }
}
