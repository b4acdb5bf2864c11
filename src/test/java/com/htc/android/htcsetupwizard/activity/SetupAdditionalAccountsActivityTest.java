/*
 * Tests the additional accounts page, started with activity code 26 and a set of launch extras,
 * then idled for one second of main-looper time. Account types come from authenticators and
 * accounts added to the shadowed AccountManager, and the grid adapter's count and items show what
 * the page offers. The tests cover adding an account from a mail type, opening an existing
 * account's sync settings, and the offline dialog's Wi-Fi choice. They also cover the shorter list
 * after a failed mail service check and the static checks for supported mail and social accounts.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.GridView;
import com.htc.android.htcsetupwizard.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The additional accounts page (code 26): the account grid, adding an account, leaving the page. */
@RunWith(RobolectricTestRunner.class)
public class SetupAdditionalAccountsActivityTest {
    /**
     * Account type registered as an authenticator and as an account owner in several tests.
     */
    private static final String EXCHANGE = "com.htc.android.mail.eas";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager am = AccountManager.get(app);

    private SetupAdditionalAccountsActivity start() {
        Intent intent = new Intent(app, SetupAdditionalAccountsActivity.class)
                .putExtra("ActivityCode", 26).putExtra("LaunchBySetupWizard", true)
                .putExtra("SelfFinishBackKeyPressed", false).putExtra("GoToNextStep", true)
                .putExtra("MailHuxResultOk", true);
        SetupAdditionalAccountsActivity page =
                Robolectric.buildActivity(SetupAdditionalAccountsActivity.class, intent).setup().get();
        // One second of looper time runs tasks that setup posted with a delay, not only those due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    private String nextLabel(Activity page) {
        return ((Button) page.findViewById(R.id.suw_navbar_next)).getText().toString();
    }

    @Test
    public void tappingAMailTypeAddsAnAccountAndTappingAnAccountOpensItsSync() {
        // The authenticator points at the app's own package and resources for its label and icon.
        shadowOf(am).addAuthenticator(new AuthenticatorDescription(EXCHANGE, app.getPackageName(),
                R.string.other, R.drawable.icon_launcher_add_account, 0, 0));
        SetupAdditionalAccountsActivity page = start();
        GridView grid = page.findViewById(R.id.gridview);
        // With one authenticator and no accounts, the grid has a single cell, and tapping it asks
        // the AccountManager to add an account.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // The add-account request carries CallingActivity 94 in its options bundle.
        assertEquals(94, shadowOf(am).peekNextAddAccountOptions().getInt("CallingActivity"));

        shadowOf(am).addAccount(new Account("me@work.com", EXCHANGE));
        shadowOf(Looper.getMainLooper()).idle();
        // A new page is started so the grid is built again with the account now present.
        SetupAdditionalAccountsActivity again = start();
        // With an account present, the next button reads done_with_accounts.
        assertEquals(again.getString(R.string.done_with_accounts), nextLabel(again));
        grid = again.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        Intent sync = shadowOf(again).getNextStartedActivity();
        assertEquals("android.settings.ACCOUNT_SYNC_SETTINGS", sync.getAction());
        assertEquals(new Account("me@work.com", EXCHANGE), sync.getParcelableExtra("account"));
        assertEquals(94, sync.getIntExtra("CallingActivity", 0));

        // The grid now has two cells: the account at 0, and at 1 a cell that opens
        // TinySetupMailVzwActivity with MailHuxResultOk carried over as true.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent more = shadowOf(again).getNextStartedActivity();
        assertEquals(TinySetupMailVzwActivity.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra("MailHuxResultOk", false));
    }

    @Test
    public void offlineShowsUnableToConnectWithWifiChoice() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the page show its dialog as soon as it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        SetupAdditionalAccountsActivity page = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The negative button is the one that opens Wi-Fi settings.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void failedMailServiceCheckOffersOnlyExchangeAndOtherMail() {
        android.content.ComponentName hux = new android.content.ComponentName("com.htc.android.mail",
                "com.htc.android.mail.huxservice.HuxService");
        // Makes the component resolvable through the package manager before the page starts.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(hux);
        for (String type : new String[] {EXCHANGE, "com.htc.android.mail.huxservice.yahoo", "com.htc.android.mail"}) {
            shadowOf(am).addAuthenticator(new AuthenticatorDescription(type, app.getPackageName(),
                    R.string.other, R.drawable.icon_launcher_add_account, 0, 0));
        }
        // MailHuxResultOk is false and the other launch extras are left out; the page then shows
        // the SC_failed description.
        Intent intent = new Intent(app, SetupAdditionalAccountsActivity.class)
                .putExtra("ActivityCode", 26).putExtra("LaunchBySetupWizard", true).putExtra("MailHuxResultOk", false);
        SetupAdditionalAccountsActivity page =
                Robolectric.buildActivity(SetupAdditionalAccountsActivity.class, intent).setup().get();
        assertEquals(page.getString(R.string.setup_additional_accounts_SC_failed),
                ((android.widget.TextView) page.findViewById(R.id.description)).getText().toString());
        GridView grid = page.findViewById(R.id.gridview);
        // Of the three registered types, the grid keeps EXCHANGE and com.htc.android.mail in that
        // order and drops the huxservice type.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(EXCHANGE, ((java.util.Map) grid.getAdapter().getItem(0)).get("type"));
        assertEquals("com.htc.android.mail", ((java.util.Map) grid.getAdapter().getItem(1)).get("type"));
    }

    @Test
    public void supportedAccountChecksFollowInstalledAccounts() {
        // Both checks are static and need only a context: adding an EXCHANGE account turns the
        // mail check true, while the social check stays false until an account of the huxservice
        // type is added.
        assertTrue(!SetupAdditionalAccountsActivity.hasSupportedMailAccount(app));
        shadowOf(am).addAccount(new Account("me@work.com", EXCHANGE));
        assertTrue(SetupAdditionalAccountsActivity.hasSupportedMailAccount(app));
        assertTrue(!SetupAdditionalAccountsActivity.hasSupportedSocialAccount(app));
        shadowOf(am).addAccount(new Account("me@yahoo.com", "com.htc.android.mail.huxservice.yahoo"));
        assertTrue(SetupAdditionalAccountsActivity.hasSupportedSocialAccount(app));
    }
}
