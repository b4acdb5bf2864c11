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

    public PendingLaunch(SuwMainActivity suwmainactivity, Intent inintent, int inrequest, Bundle inextras) {
        activity = suwmainactivity;
        showDialog = true;
        requireInternet = false;
        intent = inintent;
        requestCode = inrequest;
        extras = inextras;

    }
}
