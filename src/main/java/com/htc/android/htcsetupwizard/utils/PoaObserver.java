/*
 * Forwards every content change notification to a PoaChangeListener, whatever selfChange says; the
 * listener must not be null.
 */
package com.htc.android.htcsetupwizard.utils;

import android.database.ContentObserver;
import android.os.Handler;

final class PoaObserver extends ContentObserver {
    final PoaChangeListener listener;

    PoaObserver(Handler handler, PoaChangeListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        listener.onPoaChanged();
    }
}
