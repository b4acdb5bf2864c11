/*
 * Shows one consent screen that offers either to sync contacts or, when the launching intent
 * reports an existing account, to restore them, with a checkbox that starts out allowed. Pressing
 * next starts the provisioning service if the box is checked and provisioning is not already
 * active, then finishes with RESULT_OK in every case; back is consumed, so the only way on is
 * forward.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;

public class SyncRestoreContactsActivity extends BaseSetupListActivity {

    private CheckBoxPreference allowContactsCheckbox;
    private ImagePreference imagePref;
    private boolean restoreMode;

    /**
     * Default checked state applied to the checkbox in initialize.
     */
    boolean allowSync = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("OOBE_SyncRestoreContacts", "onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra means sync mode.
            restoreMode = intent.getBooleanExtra("BAAccountExist", false);
        }

        initialize();
    }

    private void initialize() {
        addPreferencesFromResource(R.xml.sync_restore);
        PreferenceScreen root = getPreferenceScreen();

        HtcDescHyperlinkPreference descriptionPref = (HtcDescHyperlinkPreference) root.findPreference("description");
        allowContactsCheckbox = (CheckBoxPreference) root.findPreference("allow_checkbox");

        imagePref = (ImagePreference) root.findPreference("image");
        imagePref.setImageResId(R.drawable.icon_intro_backup_restore);

        // Both modes use the same terms hyperlink; only the header and body text differ.
        if (restoreMode) {
            setHeaderText(R.string.restore_your_contacts_title);
            if (descriptionPref != null) {
                descriptionPref.setTitle(R.string.restore_your_contacts_text);
                descriptionPref.setHyperlinkText(R.string.sync_restore_terms);
            }
        } else {
            setHeaderText(R.string.sync_your_contacts_title);
            if (descriptionPref != null) {
                descriptionPref.setTitle(R.string.sync_your_contacts_text);
                descriptionPref.setHyperlinkText(R.string.sync_restore_terms);
            }
        }

        if (allowContactsCheckbox != null) {
            allowContactsCheckbox.setChecked(allowSync);
            allowContactsCheckbox.setTitle(R.string.sync_your_contacts_allow);
            allowContactsCheckbox.setOnPreferenceChangeListener(new SyncContactsPreferenceListener(this));
        }

        // The back button is hidden here and onKeyDown consumes the hardware back key as well.
        setBackButtonHidden(true);
    }

    @Override
    public void handleNavigationClick(int id) {
        Intent intent;
        switch (id) {
            case R.id.next:
                Log.i("OOBE_SyncRestoreContacts", "nextBtn onClick");
                // Reads the checkbox itself rather than allowSync, and skips the start while
                // provisioning is already active. If no service resolves for the action, nothing
                // starts, but the screen still finishes with RESULT_OK.
                if (allowContactsCheckbox.isChecked() && !Util.isProvisioningActive()) {
                    intent = Util.resolveServiceIntent(this, "com.htc.vzwba.START_PROVISION");
                    if (intent != null) {
                        startService(intent);
                        Log.i("OOBE_SyncRestoreContacts", "startService com.htc.vzwba.START_PROVISION");
                    }
                }
                setResult(RESULT_OK);
                finish();
                break;
            default:
                super.handleNavigationClick(id);
                break;
        }
    }

    @Override
    public void onDestroy() {
        Log.i("OOBE_SyncRestoreContacts", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("OOBE_SyncRestoreContacts", "" + keyCode);
        boolean handled = false;

        switch (keyCode) {
            // Unlike the summary screen, back is consumed regardless of how the screen was
            // launched.
            case KeyEvent.KEYCODE_BACK:
                // prevent default back press.
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }
}
