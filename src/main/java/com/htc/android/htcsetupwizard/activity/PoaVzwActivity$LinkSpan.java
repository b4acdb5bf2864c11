package com.htc.android.htcsetupwizard.activity;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.htc.android.htcsetupwizard.utils.PoaState;

class PoaVzwActivity$LinkSpan extends URLSpan {
    final PoaVzwActivity activity;

    public PoaVzwActivity$LinkSpan(PoaVzwActivity activity, String url) {
        super(url);
        this.activity = activity;
    }

    /**
     * Drawn as a link but without an underline.
     */
    public void updateDrawState(TextPaint drawState) {
        super.updateDrawState(drawState);
        drawState.setUnderlineText(false);
    }

    /**
     * The "enter_billing" link saves the current state in previousPoaValues and switches to the
     * billing input. enterBillingFlag gives that screen its verify-style back action.
     */
    public void onClick(View widget) {
        activity.hideKeyboard();

        String url = getURL();
        Log.w("OOBE_PoaVzwActivity", "onClick: " + url);

        if ("enter_billing".equals(url)) {
            activity.previousPoaValues = activity.poaValues;
            activity.poaValues = new PoaState("", "POA", "billing", "UI");
            Log.w("OOBE_PoaVzwActivity", "onClick: mPreviousPOAValues = " + activity.previousPoaValues + ", mPOAValues = " + activity.poaValues);

            activity.enterBillingFlag = true;
            activity.updateFlow();
        }

        // Drops input events still queued on the text view after the click.
        widget.cancelPendingInputEvents();
    }
}
