/*
 * Time-picker callback that sets the system clock to the chosen hour and minute on today's date.
 * It then marks the time as set and refreshes the Next label and summaries.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.TimePickerDialog;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.TimePicker;

import com.htc.android.htcsetupwizard.R;

import java.util.Calendar;

class TimezoneTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final TimezoneActivity activity;

    TimezoneTimeSetListener(final TimezoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        Log.d("OOBE_TimezoneActivity", "startTimeListener: " + hourOfDay + ", " + minute);
        // Only the hour and minute change; seconds and milliseconds stay from now. For example,
        // picking 09:30 at 14:05:42 gives 09:30:42 today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        long timeMillis = calendar.getTimeInMillis();
        // only set the clock while the time still fits in 32-bit seconds
        if (timeMillis / 1000L < Integer.MAX_VALUE) {
            SystemClock.setCurrentTimeMillis(timeMillis);
        }
        // Written whether or not the clock was changed.
        Settings.System.putInt(this.activity.getContentResolver(), "oobe_set_current_time", 1);
        this.activity.setNextButtonLabel(R.string.next);
        this.activity.updateSummaries();
    }
}
