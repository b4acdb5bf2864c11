/*
 * Runs the date and time page as wizard page 13 through the WizardPages helpers. It checks the
 * clock and date formats, the zone chosen in the external zone picker, and the wall clock set from
 * the time and date dialogs. The default TimeZone is process-wide, so the tests that read a zone
 * summary set it to UTC first. Robolectric's clock stands as the wall clock here: the time test
 * idles the main looper up to a whole minute before choosing 23:59, and clock() reads the result
 * back through uptimeMillis.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Button;
import com.htc.android.htcsetupwizard.R;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The date and time page, started as the wizard's page 13. */
@RunWith(RobolectricTestRunner.class)
public class TimezoneActivityTest {
    /**
     * Starts the page from a WizardPages intent carrying page number 13; get() returns the live
     * activity.
     */
    private static TimezoneActivity start() {
        return WizardPages.start(TimezoneActivity.class, WizardPages.intent(TimezoneActivity.class, 13)).get();
    }

    /**
     * Reads a row's summary by preference key. A missing row or summary throws, which fails the
     * test.
     */
    private static String summary(TimezoneActivity page, String key) {
        return page.getPreferenceScreen().findPreference(key).getSummary().toString();
    }

    @Test
    public void nextStoresTheClockFormatAndFinishesWithOk() {
        TimezoneActivity page = start();
        // Before Next no 12/24 choice is stored, while the date format already reads "EE, MMM d,
        // yyyy".
        assertNull(Settings.System.getString(page.getContentResolver(), Settings.System.TIME_12_24));
        assertEquals("EE, MMM d, yyyy", Settings.System.getString(page.getContentResolver(), Settings.System.DATE_FORMAT));
        WizardPages.next(page);
        // Next writes "12" into TIME_12_24, so the clock format is stored only when the page is
        // left.
        assertEquals("12", Settings.System.getString(page.getContentResolver(), Settings.System.TIME_12_24));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void theZonePickedInTheZonePickerIsSetAndShown() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        TimezoneActivity page = start();
        // The summary is the zone's GMT offset, with a space after GMT and a signed hours:minutes
        // value; UTC shows "GMT +00:00".
        assertEquals("GMT +00:00", summary(page, "select_city"));
        WizardPages.clickPreference(page, "select_city");
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.settings.ZonePickerEx", picker.getComponent().getClassName());
        // The picker answers with key_time_zone_id. The page makes it the default zone and
        // refreshes the row, so the +5:30 offset of Asia/Kolkata shows as "GMT +05:30".
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_time_zone_id", "Asia/Kolkata"));
        assertEquals("Asia/Kolkata", TimeZone.getDefault().getID());
        assertEquals("GMT +05:30", summary(page, "select_city"));
        // Applying the picked zone also stores 1 under oobe_set_current_time.
        assertEquals(1, Settings.System.getInt(page.getContentResolver(), "oobe_set_current_time", 0));
    }

    @Test
    public void theTimeAndDatePickedSetTheClock() {
        TimezoneActivity page = start();
        // The page keeps the seconds of now: start on a whole minute so 23:59 does not roll over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000 - SystemClock.uptimeMillis() % 60000));
        // The idle above leaves uptime on a whole minute. For example, from 12345 ms it advances
        // 60000 - 12345 = 47655 ms, landing on 60000. The kept seconds are then zero, so 23:59
        // cannot roll over into the next day.
        WizardPages.clickPreference(page, "select_time");
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime only changes the dialog's fields; the clock changes when the positive button
        // is clicked.
        time.updateTime(23, 59);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the clock and the settings are updated before
        // they are read.
        WizardPages.idle();
        Calendar clock = clock();
        assertEquals(23, clock.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, clock.get(Calendar.MINUTE));
        assertEquals(1, Settings.System.getInt(page.getContentResolver(), "oobe_set_current_time", 0));
        // After the time is set, the navigation button still reads the "next" string.
        assertEquals(page.getString(R.string.next),
                ((Button) page.findViewById(R.id.suw_navbar_next)).getText().toString());

        WizardPages.clickPreference(page, "select_date");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.JUNE is passed directly because DatePickerDialog months are zero-based, like
        // Calendar's.
        date.updateDate(2030, Calendar.JUNE, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WizardPages.idle();
        clock = clock();
        assertEquals(2030, clock.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, clock.get(Calendar.MONTH));
        assertEquals(15, clock.get(Calendar.DAY_OF_MONTH));
    }

    /** The wall clock the page set: Robolectric's clock keeps it as its uptime. */
    private static Calendar clock() {
        Calendar clock = Calendar.getInstance();
        // The calendar uses the current default zone, so its fields read back in whatever zone the
        // test left set.
        clock.setTimeInMillis(SystemClock.uptimeMillis());
        return clock;
    }

    @Test
    public void aClockBroadcastRefreshesTheRows() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        TimezoneActivity page = start();
        // Changing the JVM default alone does not update the row. The ACTION_TIMEZONE_CHANGED
        // broadcast is what makes the page reread the zone, here Tokyo at +09:00.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        page.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        WizardPages.idle();
        assertEquals("GMT +09:00", summary(page, "select_city"));
    }
}
