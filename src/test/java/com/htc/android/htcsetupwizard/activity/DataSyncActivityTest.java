/*
 * Drives the auto-sync page under Robolectric with the wizard's launch extras and checks what
 * leaving it does. The Next button finishes with RESULT_OK and stores the unchecked box as 0. The
 * back button gives result code 2 and stores the box's state, and a value stored beforehand sets
 * the box's starting state. The back key's handling depends on the SelfFinishBackKeyPressed extra,
 * so start takes it as a parameter.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckedTextView;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The auto-sync page: the check box and the oobe_auto_sync_check setting it writes on leaving. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncActivityTest {
    /**
     * setup() runs the full create, start and resume sequence, so the page's views exist before
     * any click; selfFinish becomes the SelfFinishBackKeyPressed extra.
     */
    private DataSyncActivity start(boolean selfFinish) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataSyncActivity.class)
                .putExtra("LaunchBySetupWizard", true).putExtra("SelfFinishBackKeyPressed", selfFinish);
        return Robolectric.buildActivity(DataSyncActivity.class, intent).setup().get();
    }

    @Test
    public void uncheckingAndPressingNextStoresOffAndFinishesOk() {
        DataSyncActivity page = start(false);
        CheckedTextView sync = page.findViewById(R.id.auto_sync_check);
        // With nothing stored the box starts checked, so the single click below turns it off.
        assertTrue(sync.isChecked());
        sync.performClick();
        page.findViewById(R.id.next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The read's default is 1, so a 0 here can only come from the page writing it on Next.
        assertEquals(0, Settings.System.getInt(page.getContentResolver(), "oobe_auto_sync_check", 1));
    }

    @Test
    public void storedOffShowsUncheckedBackKeyObeysSelfFinishFlag() {
        // Stored before the page starts, so the page reads 0 at creation and shows the box
        // unchecked.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "oobe_auto_sync_check", 0);
        DataSyncActivity first = start(true);
        assertFalse(((CheckedTextView) first.findViewById(R.id.auto_sync_check)).isChecked());
        // With SelfFinishBackKeyPressed true the key is consumed (onKeyDown returns true), yet the
        // page does not finish.
        assertTrue(first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(first.isFinishing());

        DataSyncActivity page = start(false);
        // This second page also sees the stored 0, so this click checks the box; back then stores
        // 1, and the read's default of 0 shows that the write happened.
        page.findViewById(R.id.auto_sync_check).performClick();
        page.findViewById(R.id.bt_back).performClick();
        assertEquals(2, shadowOf(page).getResultCode());
        assertEquals(1, Settings.System.getInt(page.getContentResolver(), "oobe_auto_sync_check", 0));
    }
}
