/*
 * Checks for enrolled fingerprints and updates the protection screen to match. doInBackground asks
 * FingerprintManager off the UI thread, and onPostExecute passes the answer to
 * applyFingerprintResult on the UI thread. That method stores it in skipEnabled, adjusts the views
 * for the configured project, and may end the wizard. The fingerprintEnrolled flag is read once
 * there and then cleared.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;

class FingerprintCheckTask extends AsyncTask<Void, Void, Boolean> {
    final ProtectionActivity activity;
    
    FingerprintCheckTask(final ProtectionActivity activity) {
        this.activity = activity;
    }

    protected Boolean doInBackground(Void... params) {
        FingerprintManager fingerprintManager = (FingerprintManager)
        activity.getSystemService(Context.FINGERPRINT_SERVICE);
        // A missing fingerprint service counts as no enrolled fingerprints, so the result is never
        // null.
        Boolean hasEnrolledFingerprint = fingerprintManager != null ? fingerprintManager.hasEnrolledFingerprints() : false;
        return hasEnrolledFingerprint;
    }

    protected void onPostExecute(Boolean hasEnrolledFingerprint) {
        applyFingerprintResult(hasEnrolledFingerprint);
    }

    protected void applyFingerprintResult(Boolean hasEnrolledFingerprint) {
        Log.d("OOBE_ProtectionActivity", "hasEnrolledFingerprint: " + hasEnrolledFingerprint);
        activity.skipEnabled = hasEnrolledFingerprint;

        // On this project the screen counts as done when a fingerprint is enrolled or protection
        // is already set. It then swaps the description to the success text, re-applies the links,
        // and hides the option group.
        if (ProjectConfig.isCustomer13) {
            boolean done = activity.skipEnabled || activity.isProtectionSet();
            // Each view is null-checked because the layout in use may not contain it.
            if (activity.descriptionView != null) {
                activity.descriptionView.setText(done ? R.string.lock_screen_intro_success : R.string.lock_screen_intro_text);
                activity.setupLinks(activity.descriptionView);
            }
            if (activity.optionGroup != null) {
                activity.optionGroup.setVisibility(done ? View.GONE : View.VISIBLE);
            }
        } else {
            // Elsewhere, an enrolled fingerprint disables and hides the setup button and shows the
            // done description instead. For example, with skipEnabled true the button is GONE and
            // fingerprint_done_desc is VISIBLE.
            if (activity.setupButton != null) {
                activity.setupButton.setEnabled(!activity.skipEnabled);
                activity.setupButton.setClickable(!activity.skipEnabled);
                activity.setupButton.setVisibility(!activity.skipEnabled ? View.VISIBLE : View.GONE);
            }

            View doneDesc = activity.findViewById(R.id.fingerprint_done_desc);
            if (doneDesc != null) {
                doneDesc.setVisibility(activity.skipEnabled ? View.VISIBLE : View.GONE);
            }

            activity.updateSkipButton(activity.skipEnabled);
        }

        // The wizard finishes only when fingerprintEnrolled was set before this check and
        // enrollment is now confirmed; either one alone leaves the screen open.
        if (activity.fingerprintEnrolled && activity.skipEnabled) {
            activity.finishWizard();
        }
        // Cleared on every run so that a later check cannot finish the wizard from a stale flag.
        activity.fingerprintEnrolled = false;
    }
}
