/*
 * Tracks the selected lock-screen option and relabels the next button to match it.
 */
package com.htc.android.htcsetupwizard.activity;

import android.util.Log;
import android.widget.RadioGroup;

import com.htc.android.htcsetupwizard.R;

class LockOptionChangeListener implements RadioGroup.OnCheckedChangeListener {
    final ProtectionActivity activity;

    LockOptionChangeListener(final ProtectionActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(final RadioGroup radioGroup, final int id) {
        Log.d("OOBE_ProtectionActivity", "checked: " + this.activity.getResources().getResourceEntryName(id));
        // A repeated notification for the already-selected id is ignored, so the label is not
        // rewritten.
        if (this.activity.selectedOptionId != id) {
            this.activity.selectedOptionId = id;
            // The fingerprint and generic options show the normal next label, and the "no" option
            // shows the skip label. Any other id is stored in selectedOptionId but leaves the
            // label unchanged.
            switch (id) {
            case R.id.lock_screen_intro_option_fingerprint:
            case R.id.lock_screen_intro_option_generic:
                this.activity.setNextButtonLabel(R.string.suw_next_button_label);
                break;
            case R.id.lock_screen_intro_option_no:
                this.activity.setNextButtonLabel(R.string.skip_no_abbrev);
                break;
            }
        }
    }
}
