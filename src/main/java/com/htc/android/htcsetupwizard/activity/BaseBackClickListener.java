/*
 * Lets any view act as a setup list page's back button: the page receives the back id whichever
 * view was clicked.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.R;

/**
 * Button clicks go through handleNavigationClick as a back press.
 */
class BaseBackClickListener implements View.OnClickListener {

    final BaseSetupListActivity activity;

    BaseBackClickListener(BaseSetupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // v is ignored, so every view given this listener triggers the same back handling.
        activity.handleNavigationClick(R.id.back);
    }
}
