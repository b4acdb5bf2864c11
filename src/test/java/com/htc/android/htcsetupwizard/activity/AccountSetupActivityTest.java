/*
 * Drives the mail accounts page under Robolectric and reads rows of its preference screen by key.
 * start() marks the page as launched by the setup wizard and drains the main looper, so posted
 * work has run before anything is checked. The tests cover the request sent when the add-mail row
 * is clicked, the status and username each row shows for the accounts and settings seeded
 * beforehand, and how the community screen's result code becomes the stored community summary.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.Button;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The mail accounts page: each account's status, adding a mail account, the community result. */
@RunWith(RobolectricTestRunner.class)
public class AccountSetupActivityTest {
    /**
     * Shared application context; settings and accounts seeded through it before start() are what
     * the assertions expect the page to show.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private AccountSetupActivity start() {
        Intent intent = new Intent(app, AccountSetupActivity.class)
                .putExtra("LaunchBySetupWizard", true).putExtra("SelfFinishBackKeyPressed", false);
        AccountSetupActivity page = Robolectric.buildActivity(AccountSetupActivity.class, intent).setup().get();
        // Idling runs the work the page posted during setup, so row statuses and names are final
        // when a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * The cast is unchecked, so a key whose row is not an AccountPreference throws
     * ClassCastException, and a missing key returns null.
     */
    private AccountPreference row(AccountSetupActivity page, String key) {
        return (AccountPreference) page.getPreferenceScreen().findPreference(key);
    }

    @Test
    public void addingAMailAccountOpensMailSetupAndNextFinishesOk() {
        AccountSetupActivity page = start();
        Preference add = page.getPreferenceScreen().findPreference("mail_login");
        // Clicks go straight to onPreferenceTreeClick rather than through the list view, so no
        // layout pass is needed.
        page.onPreferenceTreeClick(page.getPreferenceScreen(), add);
        ShadowActivity.IntentForResult mail = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(100, mail.requestCode);
        assertEquals("com.htc.android.mail.ecNewAccount", mail.intent.getComponent().getClassName());
        assertEquals(94, mail.intent.getIntExtra("CallingActivity", 0));

        // Next is expected to finish with RESULT_OK even though the mail setup screen never sent a
        // result back.
        page.findViewById(R.id.next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void statusesFollowAccountsAndSettings() {
        // Seeded before start() so the community row shows this text as its username when the page
        // is created.
        Settings.System.putString(app.getContentResolver(), "oobe_community", "My community");
        AccountManager am = AccountManager.get(app);
        shadowOf(am).addAuthenticator("com.google");
        // One Google account puts the Google row in the logged-in state with that account name,
        // while rows with no matching account stay logged out.
        shadowOf(am).addAccount(new Account("user@gmail.com", "com.google"));
        AccountSetupActivity page = start();

        AccountPreference google = row(page, "google_login");
        assertEquals(AccountPreference.STATUS_LOGIN, google.isLogin());
        assertEquals("user@gmail.com", google.getUsername());
        assertTrue(google.isEnabled());
        assertEquals("My community", row(page, "community_login").getUsername());
        assertEquals(page.getString(R.string.next), ((Button) page.findViewById(R.id.next)).getText().toString());
        AccountPreference orange = row(page, "orange_mail_login");
        assertEquals(AccountPreference.STATUS_LOGOUT, orange.isLogin());
        assertEquals(page.getString(R.string.logout_summary), orange.getSummary().toString());
        assertEquals(AccountPreference.STATUS_LOGOUT, row(page, "vzw_backup_assistant_login").isLogin());

        // Back ends the page with result code 2, which is neither RESULT_OK nor RESULT_CANCELED.
        page.findViewById(R.id.bt_back).performClick();
        assertEquals(2, shadowOf(page).getResultCode());
    }

    @Test
    public void communityResultBitsPickTheStoredSummary() {
        AccountSetupActivity page = start();
        // Opening the community screen disables other rows, as the Google row shows.
        page.onPreferenceTreeClick(page.getPreferenceScreen(), row(page, "community_login"));
        assertFalse(row(page, "google_login").isEnabled());

        // The result code is read as bits: 2 | 4 | 8 is 14, which stores the community_mycommunity
        // string both in the setting and as the row's username.
        shadowOf(page).receiveResult(new Intent("android.settings.MYRIAD_SYNCML_SETUP"), 2 | 4 | 8, null);
        String community = page.getString(R.string.community_mycommunity);
        assertEquals(community, Settings.System.getString(app.getContentResolver(), "oobe_community"));
        assertEquals(community, row(page, "community_login").getUsername());

        // 1 | 2 is 3, which has neither bit 4 nor bit 8, and this time the setting is written as
        // an empty string.
        shadowOf(page).receiveResult(new Intent("android.settings.MYRIAD_SYNCML_SETUP"), 1 | 2, null);
        assertEquals("", Settings.System.getString(app.getContentResolver(), "oobe_community"));
    }
}
