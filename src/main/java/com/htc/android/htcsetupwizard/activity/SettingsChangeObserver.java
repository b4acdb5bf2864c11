/*
 * Content observer that, on each change, schedules message 200 on the activity's queryHandler to
 * run 200 ms later.
 */
package com.htc.android.htcsetupwizard.activity;

import android.database.ContentObserver;
import android.os.Handler;

class SettingsChangeObserver extends ContentObserver {
    final SummaryVzwActivity activity;

    SettingsChangeObserver(final SummaryVzwActivity m, final Handler handler) {
        super(handler);
        this.activity = m;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // If 200 is already pending, nothing is added, so a burst of changes within the delay
        // produces one query. If queryHandler is null, nothing is scheduled.
        if (this.activity.queryHandler != null && !this.activity.queryHandler.hasMessages(200)) {
            this.activity.queryHandler.sendEmptyMessageDelayed(200, 200);
        }
    }
}
