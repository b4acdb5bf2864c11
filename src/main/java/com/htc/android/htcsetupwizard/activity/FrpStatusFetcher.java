/*
 * Queries the FRP status on whatever thread runs it. It then hands the result to
 * FrpStatusResultPoster on the activity's UI thread, where the result is applied.
 */
package com.htc.android.htcsetupwizard.activity;

import com.htc.android.htcsetupwizard.utils.CapabilityStatus;
import com.htc.android.htcsetupwizard.utils.FrpHelper;

class FrpStatusFetcher implements Runnable {

    final GoogleLoginActivity activity;

    FrpStatusFetcher(GoogleLoginActivity activity)  
    {
        this.activity = activity;
    }

	@Override
	public void run()
    {
        CapabilityStatus status = FrpHelper.getStatus(this.activity);
        this.activity.runOnUiThread(new FrpStatusResultPoster(this, status));
    }
}
