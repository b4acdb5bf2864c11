package com.htc.android.htcsetupwizard;

import android.content.Intent;
import android.os.Bundle;

/**
 * A page launch waiting on connectivity. It starts enabled and not started, and
 * ConnectionStatusCallback reads both flags.
 */
class PendingLaunch {
    public Intent intent;
    public int requestCode;
    public Bundle extras;
    public boolean enabled;
    public boolean started;
    final SuwMainActivity activity;

    public PendingLaunch(SuwMainActivity suwmainactivity, Intent inintent, int inrequest, Bundle inextras) {
        activity = suwmainactivity;
        enabled = true;
        started = false;
        intent = inintent;
        requestCode = inrequest;
        extras = inextras;

    }
}
