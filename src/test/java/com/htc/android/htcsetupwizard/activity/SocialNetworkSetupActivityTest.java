/*
 * Tests the social network page launched as the wizard's final page, idling the main looper after
 * setup so posted work runs first. Rows are AccountPreference entries found by key on the
 * preference screen. With no account, the rows stay disabled with unknown status and next reads
 * finish. With an installed authenticator and an account, the twitter_login row shows as signed
 * in. Confirming its logout dialog removes the account, broadcasts UPDATE_FINISH and sets the row
 * to logged out.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The social network page on a device without the social network service. */
@RunWith(RobolectricTestRunner.class)
public class SocialNetworkSetupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SocialNetworkSetupActivity start() {
        Intent intent = new Intent(app, SocialNetworkSetupActivity.class)
                .putExtra("LaunchBySetupWizard", true).putExtra("FinalPage", true);
        SocialNetworkSetupActivity page = Robolectric.buildActivity(SocialNetworkSetupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private AccountPreference row(SocialNetworkSetupActivity page, String key) {
        // The cast fails if the key names a preference of another type, and a missing key gives
        // null.
        return (AccountPreference) page.getPreferenceScreen().findPreference(key);
    }

    @Test
    public void withoutServiceRowsAreDisabledAndFinishGoesOn() {
        SocialNetworkSetupActivity page = start();
        assertFalse(row(page, "facebook_login").isEnabled());
        // isLogin returns a status constant, not a boolean.
        assertEquals(AccountPreference.STATUS_UNKNOWN, row(page, "facebook_login").isLogin());
        assertEquals(page.getString(R.string.finish),
                ((android.widget.Button) page.findViewById(R.id.next)).getText().toString());
        page.findViewById(R.id.next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void accountOfAnInstalledNetworkShowsSignedInAndLogsOut() {
        AccountManager am = AccountManager.get(app);
        // An authenticator of this type is registered first, so the account belongs to an
        // installed network.
        shadowOf(am).addAuthenticator("com.htc.htctwitter");
        shadowOf(am).addAccount(new Account("tweeter", "com.htc.htctwitter"));
        SocialNetworkSetupActivity page = start();
        AccountPreference twitter = row(page, "twitter_login");
        assertEquals(AccountPreference.STATUS_LOGIN, twitter.isLogin());
        assertEquals("tweeter", twitter.getUsername());
        assertTrue(twitter.isEnabled());
        // A signed-in account keeps the final page's Finish label.
        assertEquals(page.getString(R.string.finish),
                ((android.widget.Button) page.findViewById(R.id.next)).getText().toString());

        // The click is handed straight to onPreferenceTreeClick rather than going through a view.
        page.onPreferenceTreeClick(page.getPreferenceScreen(), twitter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button removes the account; idling runs the queued main-looper work before
        // the account list and the broadcasts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, am.getAccountsByType("com.htc.htctwitter").length);
        assertEquals(SocialNetworkSetupActivity.UPDATE_FINISH,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(AccountPreference.STATUS_LOGOUT, twitter.isLogin());
        assertEquals(page.getString(R.string.twitter_summary), twitter.getSummary().toString());
    }

}
