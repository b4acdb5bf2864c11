package com.htc.android.htcsetupwizard.activity;

import android.content.ContentResolver;

import com.htc.android.htcsetupwizard.utils.PoaChangeListener;

class OtaVzwPoaCallback extends PoaChangeListener {

    final OtaVzwActivity activity;
    final ContentResolver resolver;

    OtaVzwPoaCallback(OtaVzwActivity activity, ContentResolver contentResolver) {
        this.activity = activity;
        this.resolver = contentResolver;
    }

	@Override
	public void onPoaChanged()
    {
        // Every POA change notification is passed to startActivationThread with the resolver
        // captured at construction.
        this.activity.startActivationThread(resolver);
    }
}
