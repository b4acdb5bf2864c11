package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;

class OtaFinishCallback extends OtaCallback {

    final OtaActivity activity;

    OtaFinishCallback(OtaActivity activity) {
        this.activity = activity;
    }

	/**
	 * Timeout and ready both finish with RESULT_OK, so setup continues either way.
	 */
	@Override
	public void onTimeout() {
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
	}

    @Override
	public void onReady() {
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
	}
}
