/*
 * Opens the terms of use or privacy policy screen for the matching link through a launcher action
 * intent, tagged as launched by setup. Other links are ignored.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.view.View;

import com.htc.android.htcsetupwizard.preference.LinkClickListener;

class TermsOfUseClickListener extends LinkClickListener {

    final DataCollectionActivity activity;

    TermsOfUseClickListener(DataCollectionActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onLinkClick(View view, String link)
    {
        Intent i = null;
        if ("terms_of_use".equals(link)) {
            i = new Intent("com.htc.launcher.action.TERM_OF_SERVICE");
            i.addCategory("android.intent.category.DEFAULT");
            // The DEFAULT category and the LaunchedBy extra are set the same way for both links.
            i.putExtra("LaunchedBy", "LaunchedByOOBE");
            this.activity.startActivity(i);
        } else if ("privacy_policy".equals(link)) {
            i = new Intent("com.htc.launcher.action.PRIVACY_POLICY");
            i.addCategory("android.intent.category.DEFAULT");
            i.putExtra("LaunchedBy", "LaunchedByOOBE");
            this.activity.startActivity(i);
        }
    }
}
