/*
 * Opens the activity's privacy statement when the clicked link id is exactly "privacy_policy". Any
 * other link, null included, is ignored.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.preference.LinkClickListener;

class PrivacyPolicyClickListener extends LinkClickListener {

    final DataCollectionActivity activity;

    PrivacyPolicyClickListener(DataCollectionActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onLinkClick(View view, String link)
        {
            if ("privacy_policy".equals(link))
                this.activity.openPrivacyStatement();
        }
}
