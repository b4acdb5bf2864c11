package com.htc.android.htcsetupwizard.activity;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.htc.android.htcsetupwizard.R;

/**
 * Link span for the Tell HTC dialog: drawn in the hyperlink colour without an underline, and only
 * the URL "privacy_policy" opens anything.
 */
class DataCollectionActivity$DialogLinkSpan extends URLSpan {
    public DataCollectionActivity$DialogLinkSpan(DataCollectionActivity activity, String url) {
        super(url);
        this.activity = activity;
    }

    final DataCollectionActivity activity;

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false); 
        ds.setColor(activity.getColor(R.color.all_hyperlink_color));
    }

    @Override
    public void onClick(View view) {
        if (view.getContext() != null && "privacy_policy".equals(getURL())) {
            // open privacy statement
            activity.openPrivacyStatement();
        }
        // Runs on every click, including URLs that open nothing.
        view.cancelPendingInputEvents();
    }
}
