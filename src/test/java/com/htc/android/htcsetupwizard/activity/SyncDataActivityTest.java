/*
 * Drives the sync page with the wizard flag set, checks which of its two radio options starts
 * selected, and checks what leaving the page writes. The master sync switch is global
 * ContentResolver state, so each test sets it before starting the page. The page turns the switch
 * on or off from the chosen option when it is left, and Next records a run under "SyncDataHasRun"
 * in system settings. The second test shows the default coming from the
 * "oobe_auto_sync_data_check" setting on a first run, and from the live sync switch once a run has
 * happened.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync page: its two options and the master sync switch it sets on leaving. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataActivityTest {
    /**
     * Runs the page through the full create, start and resume lifecycle, with LaunchBySetupWizard
     * set to true.
     */
    private SyncDataActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncDataActivity.class)
                .putExtra("LaunchBySetupWizard", true);
        return Robolectric.buildActivity(SyncDataActivity.class, intent).setup().get();
    }

    /**
     * Finds a radio row by its preference key. The cast holds only while these keys map to
     * AccountPreference rows.
     */
    private AccountPreference option(SyncDataActivity page, String key) {
        return (AccountPreference) page.getPreferenceScreen().findPreference(key);
    }

    @Test
    public void choosingNeverAndNextTurnsSyncOff() {
        // Sync starts on, so the default is auto and the final false can only come from the page.
        ContentResolver.setMasterSyncAutomatically(true);
        SyncDataActivity page = start();
        assertEquals(AccountPreference.STATUS_RADIOON, option(page, "select_auto").getRadioBtnStatus());
        AccountPreference never = option(page, "select_never");
        // A click through onPreferenceTreeClick moves the selection: the chosen row turns on and
        // the other turns off, so only one row is on at a time.
        page.onPreferenceTreeClick(page.getPreferenceScreen(), never);
        assertEquals(AccountPreference.STATUS_RADIOON, never.getRadioBtnStatus());
        assertEquals(AccountPreference.STATUS_RADIOOFF, option(page, "select_auto").getRadioBtnStatus());
        page.findViewById(R.id.bt_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // The 0 passed as getInt's default means this reads 0 unless the page wrote the flag; Next
        // stores 1.
        assertEquals(1, Settings.System.getInt(page.getContentResolver(), "SyncDataHasRun", 0));
    }

    @Test
    public void defaultFollowsSettingFirstAndLiveSyncStateAfterARun() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The setting is 0 and no run has been recorded, so the page selects never even though
        // sync is on.
        Settings.System.putInt(resolver, "oobe_auto_sync_data_check", 0);
        ContentResolver.setMasterSyncAutomatically(true);
        SyncDataActivity first = start();
        assertEquals(AccountPreference.STATUS_RADIOON, option(first, "select_never").getRadioBtnStatus());
        first.findViewById(R.id.bt_back).performClick();
        // Back finishes with result code 2 rather than RESULT_CANCELED, and it still applies the
        // never option by turning sync off.
        assertEquals(2, shadowOf(first).getResultCode());
        assertFalse(ContentResolver.getMasterSyncAutomatically());

        // Sync is turned back on so the second page sees it on. Now that a run has happened, the
        // default follows this live state and selects auto, even though the setting is still 0.
        ContentResolver.setMasterSyncAutomatically(true);
        SyncDataActivity again = start();
        assertEquals(AccountPreference.STATUS_RADIOON, option(again, "select_auto").getRadioBtnStatus());
    }
}
