/*
 * Back-button click handler that sends R.id.back through the page's handleNavigation, so Back
 * takes the same path as other navigation.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.R;

class SetupBackClickListener implements View.OnClickListener {
    final BaseSetupActivity page;

    SetupBackClickListener(final BaseSetupActivity activity) {
        super();
        this.page = activity;
    }

    @Override
    public void onClick(View view) {
        this.page.handleNavigation(R.id.back);
    }
}
