/*
 * Clickable text span without underline that, when tapped, builds the protection screen's
 * learn-more dialog, hides the system bars on it through the setup wizard library, and then shows
 * it.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Dialog;
import android.view.View;

import com.htc.android.htcsetupwizard.NoUnderlineClickableSpan;

class DialogClickListener extends NoUnderlineClickableSpan {
    final ProtectionActivity activity;

    DialogClickListener(final ProtectionActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        final Dialog learnMoreDialog = this.activity.createLearnMoreDialog();
        // The bars are hidden before show so the dialog appears without them.
        com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(learnMoreDialog);
        learnMoreDialog.show();
    }
}
