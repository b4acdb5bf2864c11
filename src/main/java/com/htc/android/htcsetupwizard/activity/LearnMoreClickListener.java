/*
 * Opens the activity's learn-more page when the clicked link id is exactly "learn_more". Any other
 * link, null included, is ignored, because equals is called on the literal.
 */
package com.htc.android.htcsetupwizard.activity;

import android.view.View;

import com.htc.android.htcsetupwizard.preference.LinkClickListener;

class LearnMoreClickListener extends LinkClickListener {

    final DataCollectionActivity activity;

    LearnMoreClickListener(DataCollectionActivity activity)  
    {
        this.activity = activity;
    }

	@Override
	public void onLinkClick(View view, String link)
        {
            if ("learn_more".equals(link))
                this.activity.openLearnMore();
        }
}
