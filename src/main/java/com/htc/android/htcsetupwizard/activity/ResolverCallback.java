/*
 * POA change listener that restarts the activity's status poll with the resolver it was built
 * with, each time a change is reported.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.ContentResolver;

class ResolverCallback extends com.htc.android.htcsetupwizard.utils.PoaChangeListener {
    final PoaVzwActivity activity;
    final ContentResolver resolver;

    ResolverCallback(final PoaVzwActivity activity, final ContentResolver resolver) {
        this.activity = activity;
        this.resolver = resolver;
    }

    public void onPoaChanged() {
        this.activity.startNumberPoll(this.resolver);
    }
}
