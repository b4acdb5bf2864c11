/*
 * Checks which mail types the grid offers when several mail authenticators are installed, and how
 * an existing eas account and the MailHuxResultOk extra change the list. offered() starts a fresh
 * page on each call and collects each grid item's "type" in adapter order, so one test can compare
 * several states. With no account, the plain yahoo type is offered rather than the huxservice one.
 * Once an eas account exists, the huxservice yahoo type is offered when the extra is true, and no
 * yahoo type at all when it is false.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import com.htc.android.htcsetupwizard.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The add-an-account grid in the carrier build, where an existing mail account picks the list. */
@RunWith(RobolectricTestRunner.class)
public class TinySetupMailVzwActivityVzwTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * mailServiceOk fills MailHuxResultOk. Each call sets up a new activity against the same
     * application, so an account added earlier is seen by every later page.
     */
    private List<Object> offered(boolean mailServiceOk) {
        Intent intent = new Intent(app, TinySetupMailVzwActivity.class).putExtra("MailHuxResultOk", mailServiceOk);
        TinySetupMailVzwActivity page = Robolectric.buildActivity(TinySetupMailVzwActivity.class, intent).setup().get();
        GridView grid = page.findViewById(R.id.gridview);
        List<Object> types = new ArrayList<>();
        // Types are collected by adapter position, so the list comparisons also check their order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            types.add(((Map) grid.getAdapter().getItem(i)).get("type"));
        }
        return types;
    }

    @Test
    public void withAMailAccountTheServiceResultPicksTheOfferedTypes() {
        AccountManager am = AccountManager.get(app);
        for (String type : new String[] {"com.htc.android.mail.eas", "com.htc.android.mail.yahoo",
                "com.htc.android.mail.huxservice.yahoo", "com.htc.android.mail"}) {
            shadowOf(am).addAuthenticator(type);
        }
        // No account exists yet: the plain yahoo type is offered and the huxservice one is not.
        assertEquals(Arrays.asList("com.htc.android.mail.eas", "com.htc.android.mail.yahoo", "com.htc.android.mail"),
                offered(true));
        shadowOf(am).addAccount(new Account("me@work.com", "com.htc.android.mail.eas"));
        assertEquals(Arrays.asList("com.htc.android.mail.eas", "com.htc.android.mail.huxservice.yahoo",
                "com.htc.android.mail"), offered(true));
        // With the eas account still present and the extra false, neither yahoo type is offered.
        assertEquals(Arrays.asList("com.htc.android.mail.eas", "com.htc.android.mail"), offered(false));
    }
}
