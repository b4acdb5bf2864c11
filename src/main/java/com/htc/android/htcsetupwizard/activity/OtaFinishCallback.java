package com.htc.android.htcsetupwizard.activity;

class OtaFinishCallback extends OtaCallback {

    final OtaActivity activity;

    OtaFinishCallback(OtaActivity activity) {
        this.activity = activity;
    }

	/**
	 * Timeout and ready both finish with -1 (RESULT_OK), so setup continues either way.
	 */
	@Override
	public void onTimeout() {
        this.activity.setResult(-1);
        this.activity.finish();
	}

    @Override
	public void onReady() {
        this.activity.setResult(-1);
        this.activity.finish();
	}
}
