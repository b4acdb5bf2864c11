/*
 * Link callback that passes each tap to the owning preference's current linkListener, dropping the
 * tap while that listener is null.
 */
package com.htc.android.htcsetupwizard.preference;

import android.view.View;

class LinkClickForwarder extends LinkClickListener {

    final HtcDescEmbeddedLinkPreference owner;

    LinkClickForwarder(HtcDescEmbeddedLinkPreference owner) {
        this.owner = owner;
    }

    @Override
    public void onLinkClick(View view, String id) {
        if (owner.linkListener != null) {
            owner.linkListener.onLinkClick(view, id);
        }
    }
}
