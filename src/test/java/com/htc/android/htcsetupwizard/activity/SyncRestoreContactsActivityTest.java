/*
 * Checks the contacts sync/restore page in two cases, chosen by the BAAccountExist extra. It looks
 * at the title wording, the allow checkbox, and whether Next starts the provisioning service.
 * Robolectric's package manager starts with no services, so the first test registers a component
 * with an intent filter for START_PROVISION before starting the page. Both tests then read the
 * shadow application's started-service queue. The second test registers nothing and unchecks the
 * box, expecting the queue to stay empty.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The contacts sync/restore page: its wording and the provisioning service Next starts. */
@RunWith(RobolectricTestRunner.class)
public class SyncRestoreContactsActivityTest {
    /**
     * The Robolectric application, shared by the setup steps (package manager, launch intents) and
     * by the started-service assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * baAccount fills the BAAccountExist extra, which chooses between the restore and the sync
     * title.
     */
    private SyncRestoreContactsActivity start(boolean baAccount) {
        Intent intent = new Intent(app, SyncRestoreContactsActivity.class)
                .putExtra("LaunchBySetupWizard", true).putExtra("BAAccountExist", baAccount);
        return Robolectric.buildActivity(SyncRestoreContactsActivity.class, intent).setup().get();
    }

    @Test
    public void nextWithSyncAllowedStartsProvisioningAndFinishesOk() {
        ComponentName service = new ComponentName("com.htc.vzwba", "com.htc.vzwba.ProvisionService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The page's service intent resolves to this component only because both the service and a
        // filter for its action are registered.
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.htc.vzwba.START_PROVISION"));
        SyncRestoreContactsActivity page = start(true);
        assertEquals(page.getString(R.string.restore_your_contacts_title),
                ((TextView) page.findViewById(R.id.suw_layout_title)).getText().toString());
        // The allow box starts checked, so Next goes straight to provisioning without any user
        // action.
        assertTrue(((CheckBoxPreference) page.getPreferenceScreen().findPreference("allow_checkbox")).isChecked());

        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // getNextStartedService takes the first recorded service start, which here is the one Next
        // made.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.htc.vzwba.START_PROVISION", started.getAction());
        assertEquals(service, started.getComponent());
    }

    @Test
    public void syncRefusedStartsNothingAndBackKeyStays() {
        SyncRestoreContactsActivity page = start(false);
        assertEquals(page.getString(R.string.sync_your_contacts_title),
                ((TextView) page.findViewById(R.id.suw_layout_title)).getText().toString());
        // onKeyDown returns true for Back, so the page consumes the key and stays open.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());
        ((CheckBoxPreference) page.getPreferenceScreen().findPreference("allow_checkbox")).setChecked(false);
        // With allow unchecked beforehand, this is the refusal case: Next still finishes with
        // RESULT_OK.
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // An empty queue shows that Next started no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
