package com.htc.android.htcsetupwizard;

import android.content.Intent;
import android.os.Bundle;

/**
 * A page launch waiting on connectivity. It starts with showDialog true and requireInternet
 * false, and ConnectionStatusCallback reads both flags.
 */
class PendingLaunch {
    public Intent intent;
    public int requestCode;
    public Bundle extras;
    public boolean showDialog;
    public boolean requireInternet;
    final SuwMainActivity activity;

    public PendingLaunch(SuwMainActivity activity, Intent intent, int requestCode, Bundle extras) {
        this.activity = activity;
        showDialog = true;
        requireInternet = false;
        this.intent = intent;
        this.requestCode = requestCode;
        this.extras = extras;

    }
}
