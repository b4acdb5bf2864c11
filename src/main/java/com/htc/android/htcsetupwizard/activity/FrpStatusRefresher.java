/*
 * Queries the FRP status, passing the updater as the helper's argument, and stores the result in
 * the static SuwMainActivity.challengeState for later reads.
 */
package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.SuwMainActivity;
import com.htc.android.htcsetupwizard.utils.FrpHelper;

class FrpStatusRefresher implements Runnable {

    final FrpStatusUpdater updater;

    FrpStatusRefresher(FrpStatusUpdater updater) {
        this.updater = updater;
    }

	@Override
	public void run() {
        SuwMainActivity.challengeState = FrpHelper.getStatus(this.updater);
	}
}
