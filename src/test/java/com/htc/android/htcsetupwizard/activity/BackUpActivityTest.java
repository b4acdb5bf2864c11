/*
 * Starts the backup page the way the setup wizard would, optionally with a customized reason
 * extra, and checks whether the page stays open and which backup setting it leaves behind. With
 * the FOTA_UPGRADE reason the page stays even with no Google account. A plain start stays only
 * once a Google account has been added and the backup permission granted.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The backup page: skipped without a Google account, the backup setting written on leaving. */
@RunWith(RobolectricTestRunner.class)
public class BackUpActivityTest {
    /**
     * BACKUP_ENABLED is read with an explicit default, so a value that was never written can be
     * told apart from 0.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private BackUpActivity start(String reason) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackUpActivity.class)
                .putExtra("LaunchBySetupWizard", true);
        // A null reason leaves the extra out entirely; the skip test depends on that.
        if (reason != null) {
            intent.putExtra("com.htc.CUSTOMIZED_REASON", reason);
        }
        return Robolectric.buildActivity(BackUpActivity.class, intent).setup().get();
    }

    @Test
    public void upgradeWritesCheckedBackupSettingOnNext() {
        BackUpActivity page = start("com.htc.FOTA_UPGRADE");
        assertFalse(page.isFinishing());
        // With the upgrade reason, the next button reads finish rather than next.
        assertEquals(page.getString(R.string.finish), ((Button) page.findViewById(R.id.bt_next)).getText().toString());
        CheckBox box = page.findViewById(R.id.backup_check);
        // The box starts unchecked, so one click turns backup on, and Next is then expected to
        // write 1.
        assertFalse(box.isChecked());
        box.performClick();
        page.findViewById(R.id.bt_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, Settings.Secure.getInt(resolver, Settings.Secure.BACKUP_ENABLED, 0));
    }

    @Test
    public void pageClosesWithoutGoogleAccountAndStaysWithOne() {
        BackUpActivity skipped = start(null);
        assertTrue(skipped.isFinishing());
        // The -1 default proves the skipped page wrote no backup setting at all.
        assertEquals(-1, Settings.Secure.getInt(resolver, Settings.Secure.BACKUP_ENABLED, -1));

        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(am).addAuthenticator("com.google");
        shadowOf(am).addAccount(new Account("user@gmail.com", "com.google"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BACKUP");
        BackUpActivity page = start(null);
        assertFalse(page.isFinishing());
        page.findViewById(R.id.backup_check).performClick();
        // Back still applies the checked box: the result code is 2, yet BackupManager reports
        // backup as enabled.
        page.findViewById(R.id.bt_back).performClick();
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
        assertTrue(new android.app.backup.BackupManager(page).isBackupEnabled());
    }
}
