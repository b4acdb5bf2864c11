/*
 * Callback that receives the tapped view and the id value of the clicked link.
 */
package com.htc.android.htcsetupwizard.preference;

import android.view.View;

public abstract class LinkClickListener {
    public abstract void onLinkClick(View view, String id);
}
