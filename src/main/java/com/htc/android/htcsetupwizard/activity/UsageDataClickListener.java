/*
 * Handles two links in the usage data text. "learn_more" opens the learn-more page and
 * "change_usage_data_settings" shows the activity's dialog 100; other links do nothing.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.preference.LinkClickListener;

class UsageDataClickListener extends LinkClickListener {

    final DataCollectionActivity activity;

    UsageDataClickListener(DataCollectionActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onLinkClick(View view, String link)
        {
            if ("learn_more".equals(link))
                this.activity.openLearnMore();
            else if ("change_usage_data_settings".equals(link))
                this.activity.showDialog(100);
        }
}
