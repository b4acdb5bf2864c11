/*
 * Applies a fetched FRP status on the UI thread, sets the activity's result with the challenge
 * flags and finishes the activity.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.util.Log;

import com.htc.android.htcsetupwizard.utils.CapabilityStatus;

class FrpStatusResultPoster implements Runnable {

    final FrpStatusFetcher fetcher;
    final CapabilityStatus status;

    FrpStatusResultPoster(FrpStatusFetcher fetcher, CapabilityStatus frpStatus)
    {
        this.fetcher = fetcher;
        this.status = frpStatus;
    }

	@Override
	public void run()
    {
        Log.i("OOBE_GoogleLoginActivity", "get FRP: " + status + ", isError: " + status.error);
        // An error status, logged as isError, keeps the previous frpPolicy. status must not be
        // null, because the log line reads it first.
        if (!status.error)
            this.fetcher.activity.frpPolicy = status;
        Intent data = new Intent();
        data.putExtra("isChallengeSupported", this.fetcher.activity.frpPolicy.supported);
        data.putExtra("isChallengeRequired", this.fetcher.activity.frpPolicy.challengeRequired);
        // The result is -1 (Activity.RESULT_OK) only when login asked to go on and no challenge is
        // required. For example, goToNextStep true with challengeRequired false gives -1, while a
        // required challenge gives 2 even after a successful login.
        int nextResult;
        if (this.fetcher.activity.goToNextStep && !this.fetcher.activity.frpPolicy.challengeRequired)
            nextResult = -1;
        else
            nextResult = 2;
        this.fetcher.activity.setResult(nextResult, data);
        GoogleLoginActivity.finishWithoutFrpCheck(this.fetcher.activity);
        // Cleared once the result is set and the activity is finishing.
        this.fetcher.activity.finishThread = null;
    }
}
