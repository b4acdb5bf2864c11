/*
 * Checks that the add-an-account grid offers only the installed authenticator types it recognises,
 * titled from app strings, and that the page closes once an account of the chosen type appears.
 * Authenticators and accounts live in Robolectric's shadow AccountManager. The page reads it when
 * it starts, and after the click it reacts to accounts added there. The test adds the account
 * itself and idles the main looper so the page's reaction runs.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import com.htc.android.htcsetupwizard.R;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The add-an-account grid: the installed mail types it offers and the sign-in that closes it. */
@RunWith(RobolectricTestRunner.class)
public class TinySetupMailVzwActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Through its shadow, this manager holds the authenticators and accounts that the page sees.
     */
    private final AccountManager am = AccountManager.get(app);

    private TinySetupMailVzwActivity start() {
        Intent intent = new Intent(app, TinySetupMailVzwActivity.class).putExtra("MailHuxResultOk", true);
        return Robolectric.buildActivity(TinySetupMailVzwActivity.class, intent).setup().get();
    }

    @Test
    public void signingInToAnOfferedTypeClosesThePage() {
        shadowOf(am).addAuthenticator("com.htc.android.mail");
        // A type the page does not list is left out, so the grid holds one item.
        shadowOf(am).addAuthenticator("com.example.unlisted");
        TinySetupMailVzwActivity page = start();
        GridView grid = page.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        Map item = (Map) grid.getAdapter().getItem(0);
        assertEquals("com.htc.android.mail", item.get("type"));
        // The generic mail type is titled with the "other" string.
        assertEquals(page.getString(R.string.other), item.get("title"));

        grid.performItemClick(null, 0, 0);
        // The click starts an add-account request whose options carry 94 under CallingActivity.
        assertEquals(94, shadowOf(am).peekNextAddAccountOptions().getInt("CallingActivity"));
        // The page stays open until an account of the type exists.
        assertFalse(page.isFinishing());
        shadowOf(am).addAccount(new Account("me@mail.com", "com.htc.android.mail"));
        // Idling delivers the account change to the page, which then finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
