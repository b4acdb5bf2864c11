/*
 * Checks each of the notification page's four boxes against its stored value. improve_updates
 * follows the location_upload_allowed secure setting. The weather, calendar and suffle boxes
 * follow long values in the properties provider. start() makes the page's AsyncTask work run
 * inline and then drains the UI thread, so the boxes already show stored values when tests read
 * them. Provider writes made on leaving are awaited by polling before they are read.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.Settings;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.utils.PropertyProviderHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The notification page: location upload in secure settings, three choices in the properties provider. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionNotificationActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ConnectionNotificationActivity start() {
        // The provider values load on the calling thread, so they are in the boxes once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionNotificationActivity.class)
                .putExtra("LaunchBySetupWizard", true);
        // The windowFocusChanged(true) call gives the built page window focus, which setup alone
        // does not deliver.
        ConnectionNotificationActivity page = Robolectric.buildActivity(ConnectionNotificationActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        // First runs the queued UI tasks, delayed ones included; the extra virtual second then
        // covers anything those tasks post in turn.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    private static CheckBoxPreference box(ConnectionNotificationActivity page, String key) {
        return (CheckBoxPreference) page.getPreferenceScreen().findPreference(key);
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, about five seconds of real time, and returns
     * quietly on timeout so the assertion that follows reports the failure.
     */
    private void waitForProperty(String name) throws InterruptedException {
        for (int i = 0; i < 500 && !PropertyProviderHelper.hasProperty(context, name); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void goingOnSavesTheFourChoices() throws Exception {
        ConnectionNotificationActivity page = start();
        assertTrue(box(page, "improve_updates").isChecked());
        assertTrue(box(page, "weather_using").isChecked());
        assertTrue(box(page, "calendar_using").isChecked());
        assertTrue(box(page, "suffle_using").isChecked());

        box(page, "weather_using").setChecked(false);
        box(page, "improve_updates").setChecked(false);
        page.findViewById(R.id.suw_navbar_next).performClick();
        // The first next may not finish the page, so a second click is made only when needed.
        if (!page.isFinishing()) {
            page.findViewById(R.id.suw_navbar_next).performClick();
        }
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // An unchecked improve_updates is written as the string 0, not as an int.
        assertEquals("0", Settings.Secure.getString(context.getContentResolver(), "location_upload_allowed"));
        // Only suffle_enable is awaited, and then all three provider values are read right away.
        waitForProperty("suffle_enable");
        assertEquals(0L, PropertyProviderHelper.getLongProperty(context, "weather_enable"));
        assertEquals(1L, PropertyProviderHelper.getLongProperty(context, "calendar_enable"));
        assertEquals(1L, PropertyProviderHelper.getLongProperty(context, "suffle_enable"));
    }

    @Test
    public void storedChoicesAreShownAndMissingOnesCountAsOn() {
        Settings.Secure.putString(context.getContentResolver(), "location_upload_allowed", "0");
        // Weather is stored as 0 and calendar as 1, while suffle_enable is left unset yet still
        // shows checked, so a missing value counts as on.
        PropertyProviderHelper.setLongProperty(context, "weather_enable", 0L);
        PropertyProviderHelper.setLongProperty(context, "calendar_enable", 1L);
        ConnectionNotificationActivity page = start();

        assertFalse(box(page, "improve_updates").isChecked());
        assertFalse(box(page, "weather_using").isChecked());
        assertTrue(box(page, "calendar_using").isChecked());
        assertTrue(box(page, "suffle_using").isChecked());
    }
}
