package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.R;

/**
 * Any click reaches the host's navigation handling as a press of the next button.
 */
class NextClickListener2 implements View.OnClickListener {

    final BaseSetupActivity host;

    NextClickListener2(BaseSetupActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.onNavigationClick(R.id.next);
    }
}
