/*
 * Date-picker callback that moves the system clock to the chosen date, keeping the current time of
 * day. It then records in a system setting that the time was set and refreshes the activity's Next
 * label and summaries.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.DatePicker;

import com.htc.android.htcsetupwizard.R;

import java.util.Calendar;

class TimezoneDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TimezoneActivity activity;

    TimezoneDateSetListener(final TimezoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Log.d("OOBE_TimezoneActivity", "startDateListner: " + year + ", " + month + ", " + day);
        // Starting from now keeps the hour, minute and second. The month is zero-based in both the
        // picker and Calendar, so 0 is January.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        long timeMillis = calendar.getTimeInMillis();
        // only set the clock while the time still fits in 32-bit seconds
        if (timeMillis / 1000L < Integer.MAX_VALUE) {
            SystemClock.setCurrentTimeMillis(timeMillis);
        }
        // Written even when the clock was not changed.
        Settings.System.putInt(this.activity.getContentResolver(), "oobe_set_current_time", 1);
        this.activity.setNextButtonLabel(R.string.next);
        this.activity.updateSummaries();
    }
}
