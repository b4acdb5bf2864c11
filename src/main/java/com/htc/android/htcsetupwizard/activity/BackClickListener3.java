package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.R;

/**
 * Button clicks go through handleNavigationClick as a back press.
 */
class BackClickListener3 implements View.OnClickListener {

    final BaseSetupActivity2 activity;

    BackClickListener3(BaseSetupActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleNavigationClick(R.id.back);
    }
}
