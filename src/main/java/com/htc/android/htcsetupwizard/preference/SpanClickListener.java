/*
 * Clickable text span built by linkifySpans for one annotated range; a tap passes the view and
 * that range's stored link value to the listener given at construction.
 */
package com.htc.android.htcsetupwizard.preference;

import android.view.View;

import com.htc.android.htcsetupwizard.NoUnderlineClickableSpan;

class SpanClickListener extends NoUnderlineClickableSpan {

    final HtcDescEmbeddedLinkPreference owner;

    final LinkClickListener listener;
    final String linkValue;

    SpanClickListener(HtcDescEmbeddedLinkPreference owner, LinkClickListener listener,
            String linkValue) {
        this.owner = owner;
        this.listener = listener;
        this.linkValue = linkValue;
    }

    @Override
    public void onClick(View view) {
        listener.onLinkClick(view, linkValue);
    }
}
