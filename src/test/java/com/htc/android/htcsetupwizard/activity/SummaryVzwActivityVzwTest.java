/*
 * Tests the summary page, started with activity code 58 and a fixed set of launch extras, then
 * given one second of main-looper time. Rows are preferences found by key and clicked by calling
 * their click listener directly. The tests check row summaries, which rows are removed, back and
 * done, and the activity each row starts. They also cover the sign-in row with and without an
 * account or network, and how the cloud row follows a content provider and VzwCloudHelper results.
 * An @After step stops the VzwCloudHelper instance when one exists, so cloud state does not carry
 * into the next test.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.VzwCloudHelper;
import java.time.Duration;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The carrier build's summary page (code 58), the wizard's last page. */
@RunWith(RobolectricTestRunner.class)
public class SummaryVzwActivityVzwTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Test side: the cloud app's settings provider, answering app.state. */
    public static class CloudSettingsProvider extends PoaProviderFixture {
        /**
         * Set by a test before the page queries it; volatile so that a query run on a background
         * thread sees the value the test set.
         */
        static volatile int state;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query, whatever its uri or arguments, returns one row whose value column holds
            // state.
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            cursor.addRow(new Object[] {state});
            return cursor;
        }
    }

    @After
    public void stopCloud() {
        // getInstance is null when no helper was created, so there is nothing to stop in that
        // case.
        if (VzwCloudHelper.getInstance() != null) {
            VzwCloudHelper.getInstance().stopCloud();
        }
    }

    private SummaryVzwActivity start() {
        Intent intent = new Intent(app, SummaryVzwActivity.class).putExtra("ActivityCode", 58)
                .putExtra("LaunchBySetupWizard", true).putExtra("FinalPage", true)
                .putExtra("SelfFinishBackKeyPressed", false).putExtra("LaunchByIcon", false)
                .putExtra("LaunchedNotByOOBE", false).putExtra("GoToNextStep", true)
                .putExtra("SIMCardAbsent", false).putExtra("IsBuASupported", false)
                .putExtra("pco_value", -1).putExtra("isChallengeSupported", false);
        SummaryVzwActivity page = Robolectric.buildActivity(SummaryVzwActivity.class, intent).setup().get();
        // One second of looper time lets setup work posted with a delay finish before rows are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    private Preference row(SummaryVzwActivity page, String key) {
        return page.getPreferenceScreen().findPreference(key);
    }

    private void click(SummaryVzwActivity page, String key) {
        Preference pref = row(page, key);
        // The listener is called directly, so it must be set; a row without one would throw
        // NullPointerException here.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    @Test
    public void summaryListsWhatCanBeOpenedAndDoneFinishesOk() {
        SummaryVzwActivity page = start();
        assertEquals(Locale.getDefault().getDisplayLanguage(), row(page, "summary_language").getSummary().toString());
        assertEquals(page.getString(R.string.summary_desc_no_accounts_added), row(page, "summary_accounts").getSummary().toString());
        assertEquals(page.getString(R.string.summary_desc_help_detail), row(page, "summary_help").getSummary().toString());
        assertNotNull(row(page, "summary_google_account"));
        // Each of these keys must be gone from the screen in this setup; the key doubles as the
        // assertion message.
        for (String removed : new String[] {"summary_cloud", "summary_contacts", "summary_cloud_prepaid",
                "summary_bua_prepaid", "summary_my_verizon_mobile", "summary_htc_advantage"}) {
            assertNull(removed, row(page, removed));
        }
        // Back is consumed: onKeyDown returns true and the page does not finish.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());

        assertEquals(page.getString(R.string.done), ((android.widget.TextView) page.findViewById(R.id.suw_navbar_next)).getText().toString());
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void rowsOpenTheirPagesMarkedAsSummaryLaunches() {
        SummaryVzwActivity page = start();
        ShadowActivity shadow = shadowOf(page);
        click(page, "summary_accounts");
        ShadowActivity.IntentForResult accounts = shadow.getNextStartedActivityForResult();
        assertEquals(26, accounts.requestCode);
        assertEquals(SetupAdditionalAccountsActivity.class.getName(), accounts.intent.getComponent().getClassName());
        assertTrue(accounts.intent.getBooleanExtra("MailHuxResultOk", false));
        assertTrue(accounts.intent.getBooleanExtra("LaunchedBySummaryPage", false));
        assertEquals(26, accounts.intent.getIntExtra("ActivityCode", 0));

        // A cancelled result for request 401 makes the page start the accounts page again, this
        // time with MailHuxResultOk false.
        page.onActivityResult(401, Activity.RESULT_CANCELED, null);
        assertFalse(shadow.getNextStartedActivityForResult().intent.getBooleanExtra("MailHuxResultOk", true));

        click(page, "summary_language");
        assertEquals("com.android.settings.LocalePickerSetupWizard", shadow.getNextStartedActivity().getComponent().getClassName());
        click(page, "summary_help");
        // The help row starts its page for result with request code 14.
        assertEquals(14, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void googleRowSignsInWithAnAccountHandsBackWithoutOneAndIsGoneOffline() {
        SummaryVzwActivity page = start();
        // Without an account, the sign-in row finishes the page with result code 102 instead of
        // starting another page.
        click(page, "summary_google_account");
        assertTrue(page.isFinishing());
        assertEquals(102, shadowOf(page).getResultCode());

        AccountManager am = AccountManager.get(app);
        shadowOf(am).addAccount(new Account("user@gmail.com", "com.google"));
        SummaryVzwActivity signedIn = start();
        assertEquals(signedIn.getString(R.string.summary_desc_accounts_added),
                row(signedIn, "summary_google_account").getSummary().toString());
        // With an account, the same row starts GoogleLoginActivity for result with request code
        // 10.
        click(signedIn, "summary_google_account");
        ShadowActivity.IntentForResult login = shadowOf(signedIn).getNextStartedActivityForResult();
        assertEquals(10, login.requestCode);
        assertEquals(GoogleLoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // With no active network, a newly started page has no sign-in row at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(row(start(), "summary_google_account"));
    }

    @Test
    public void cloudRowFollowsTheCloudAppAndCloudPagesOpenInTheirDirection() throws InterruptedException {
        // Registers an activity for the settings action, so the cloud row has a target to start.
        WizardPages.installActivity("com.vcast.mediamanager", "com.vcast.mediamanager.Settings",
                "com.vcast.mediamanager.ACTION_SETTINGS");
        SummaryVzwActivity noSim = start();
        // Before any SIM setup, the row reads setup_skipped, and its click starts that settings
        // action.
        assertEquals(noSim.getString(R.string.summary_desc_setup_skipped), row(noSim, "summary_cloud").getSummary().toString());
        click(noSim, "summary_cloud");
        assertEquals("com.vcast.mediamanager.ACTION_SETTINGS", shadowOf(noSim).getNextStartedActivity().getAction());

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("311480123456789");
        // A ready SIM, a subscriber id, ota_required 0 and provider state 1 are all set before the
        // second page starts; with them the row ends at setup_complete.
        Settings.System.putInt(app.getContentResolver(), "ota_required", 0);
        CloudSettingsProvider.state = 1;
        Robolectric.setupContentProvider(CloudSettingsProvider.class, "com.fusionone.android.sync.provider.chsettings");
        SummaryVzwActivity page = start();
        // The summary may be filled by work off the main thread, so the loop sleeps and idles up
        // to 100 times, about two seconds in all, until a summary appears.
        for (int i = 0; i < 100 && row(page, "summary_cloud").getSummary() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(page.getString(R.string.summary_desc_setup_complete), row(page, "summary_cloud").getSummary().toString());

        // A forward result with index 1 from request 42 starts CloudBackupVzwActivity on request
        // 45 at page index 1 with the forward slide animation.
        page.onActivityResult(42, Activity.RESULT_OK, VzwCloudHelper.createForwardIntent(1));
        ShadowActivity.IntentForResult backup = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(45, backup.requestCode);
        assertEquals(CloudBackupVzwActivity.class.getName(), backup.intent.getComponent().getClassName());
        assertEquals(1, backup.intent.getIntExtra("PageIndex", -1));
        assertEquals(R.anim.suw_slide_next_in, backup.options.getInt("android:activity.animEnterRes"));
        // A back result with index 0 from request 45 starts request 42 again with the back slide
        // animation.
        page.onActivityResult(45, Activity.RESULT_OK, VzwCloudHelper.createBackIntent(0));
        ShadowActivity.IntentForResult welcome = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(42, welcome.requestCode);
        assertEquals(R.anim.suw_slide_back_in, welcome.options.getInt("android:activity.animEnterRes"));

        // With a selection stored, a forward result of -2 from request 47 marks the cloud step
        // done and leaves the row with no summary.
        VzwCloudHelper.getInstance().putSelection("photos", true);
        page.onActivityResult(47, Activity.RESULT_OK, VzwCloudHelper.createForwardIntent(-2));
        assertTrue(VzwCloudHelper.isCloudDone(page));
        assertNull(row(page, "summary_cloud").getSummary());
    }
}
