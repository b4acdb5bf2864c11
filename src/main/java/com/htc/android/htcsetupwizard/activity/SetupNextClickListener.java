/*
 * Click listener that passes a press to the host setup activity as a next-button navigation click.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.R;

class SetupNextClickListener implements View.OnClickListener {

    final BaseSetupActivity host;

    SetupNextClickListener(BaseSetupActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.onNavigationClick(R.id.next);
    }
}
