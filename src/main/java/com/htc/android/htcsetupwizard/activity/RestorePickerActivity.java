/*
 * Lets the user pick a backup restore set to restore onto the device, or continue as a new device.
 * onCreate builds the screen with navigation disabled, sends the first com.google account to the
 * backup transport, and after 2000 ms runs RestoreStartRunnable. A single restoreSession field is
 * shared: prepareRestore opens it and asks for restore sets for the given observer, startRestore
 * calls restoreAll, and endRestoreSession closes it. Both prepareRestore and startRestore close
 * the session when their call does not succeed. Spinner position 0 is the new-device entry, so
 * position n maps to restoreSets index n-1.
 */
package com.htc.android.htcsetupwizard.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.app.backup.RestoreSession;
import android.app.backup.RestoreSet;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.android.setupwizardlib.SetupWizardLayout;
import com.htc.android.htcsetupwizard.R;

import java.util.ArrayList;
import java.util.List;

public class RestorePickerActivity extends Activity implements AdapterView.OnItemSelectedListener,
        com.android.setupwizardlib.view.c
{
    SetupWizardLayout wizardLayout;
    Spinner spinner;
    /**
     * Set in b from the chosen restore set, before prepareRestore runs.
     */
    long selectedToken;
    List restoreSets = new ArrayList();
    private RestoreSession restoreSession;
    /**
     * -1 means nothing is selected; b treats it, like position 0, as setting up a new device.
     */
    private int selectedPosition = -1;
    /**
     * onDestroy clears every pending message and runnable on this handler, including the delayed
     * start and the timeout.
     */
    private Handler handler = new SessionTimeoutHandler(this);
    RestoreObserver restoreObserver = new RestoreSetObserver(this);
    private RestoreObserver restoreAllObserver = new RestoreAllObserver(this);

    /**
     * Safe to call repeatedly; the field is nulled, so a second call does nothing.
     */
    final void endRestoreSession()
    {
        if (restoreSession != null)
        {
            Log.w("OOBE_RestorePickerActivity", "end session");
            restoreSession.endRestoreSession();
            restoreSession = null;
        }
    }

    final void startRestore(final long token)
    {
        boolean result = false;
        // The picker stays hidden while the restore runs.
        findViewById(R.id.content_frame).setVisibility(View.GONE);
        try
        {
            // A return of 0 means the restore started and the session stays open for the observer.
            // Any other value, or any exception (including a NullPointerException when no session
            // is open), ends up closing the session.
            int err = restoreSession.restoreAll(token, restoreAllObserver);
            if (err == 0)
            {
                Log.w("OOBE_RestorePickerActivity", "restore start");
                result = true;
            }
            else
            {
                Log.w("OOBE_RestorePickerActivity", "restore not start");
            }
        }
        catch (Exception e)
        {
            Log.w("OOBE_RestorePickerActivity", "exception when restore all", e);
            endRestoreSession();
        }
        finally
        {
            // The session stays open only while a restore is running
            if (!result)
            {
                endRestoreSession();
            }
        }
    }

    final void finishOk()
    {
        setResult(RESULT_OK);
        finish();
    }

    final void finishCancel()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initContent();
        // Sets the backup account before any restore attempt; if the device has no Google account,
        // null is sent.
        setBackupAccount(findGoogleAccount());
        handler.postDelayed(new RestoreStartRunnable(this), 2000);
        Log.w("OOBE_RestorePickerActivity", "after postDelayed");
    }

    @Override
    protected void onDestroy()
    {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns the first com.google account, or null when there is none.
     */
    private Account findGoogleAccount()
    {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account = null;
        if (accounts.length >= 1)
        {
            account = accounts[0];
        }
        return account;
    }

    private void initContent()
    {
        setContentView(R.layout.specific_restore_picker);
        setupLayout();
    }

    private void setupLayout()
    {
        wizardLayout = (SetupWizardLayout) findViewById(R.id.setup_wizard_layout);
        wizardLayout.setHeaderText(R.string.general_progressbar_title);
        wizardLayout.getNavigationBar().setNavigationBarListener(this);
        // Next and Back both start disabled and More is hidden; the content frame stays hidden
        // until onRestoreFinished.
        wizardLayout.getNavigationBar().getNextButton().setEnabled(false);
        wizardLayout.getNavigationBar().getBackButton().setEnabled(false);
        wizardLayout.getNavigationBar().getMoreButton().setVisibility(View.GONE);
        spinner = (Spinner) findViewById(R.id.restore_picker_spinner);
        findViewById(R.id.content_frame).setVisibility(View.GONE);
        com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());
        wizardLayout.c();
        // Message 100 is queued to fire after 180000 ms (3 minutes); onRestoreFinished removes it.
        handler.sendEmptyMessageDelayed(100, 180000);
    }

    final void onRestoreFinished()
    {
        // The pending timeout is cancelled first, so it cannot fire after the picker has appeared.
        handler.removeMessages(100);
        wizardLayout.d();
        wizardLayout.setHeaderText(R.string.google_restore_title);
        findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
    }

    final void prepareRestore(final RestoreObserver observer)
    {
        Log.w("OOBE_RestorePickerActivity", "prepare restore ");
        boolean result = false;
        try
        {
            BackupManager bm = new BackupManager(this);
            // With no session available the activity finishes as cancelled, and result is set to
            // true so the finally block does not try to close a null session. With err 0 the
            // session stays open for the observer; any other value closes it.
            restoreSession = bm.beginRestoreSession();
            if (restoreSession == null)
            {
                Log.w("OOBE_RestorePickerActivity", "No restore session");
                finishCancel();
                result = true;
            }
            else
            {
                Log.w("OOBE_RestorePickerActivity", "Got restore session");
                int err = restoreSession.getAvailableRestoreSets(observer);
                if (err == 0)
                {
                    Log.w("OOBE_RestorePickerActivity", "err = " + err);
                    result = true;
                }
            }
        }
        catch (Exception e)
        {
            Log.w("OOBE_RestorePickerActivity", "exception when prepare", e);
        }
        finally
        {
            if (!result)
            {
                endRestoreSession();
            }
        }
    }

    /**
     * Empty on purpose, so the back key cannot leave this screen.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    public void a()
    {
    }

    @Override
    public void b()
    {
        Log.w("OOBE_RestorePickerActivity", "select item: " + selectedPosition);
        // Next is disabled again on every press, so a second tap cannot start a second action.
        wizardLayout.getNavigationBar().getNextButton().setEnabled(false);
        // Positions 0 and -1 finish with RESULT_OK and no restore. For example, position 2 reads
        // restoreSets index 1, stores its token, and calls prepareRestore with restoreAllObserver.
        if (selectedPosition <= 0)
        {
            finishOk();
        }
        else
        {
            RestoreSet r = (RestoreSet) restoreSets.get(selectedPosition - 1);
            selectedToken = r.token;
            prepareRestore(restoreAllObserver);
        }
    }

    @Override
    public void onItemSelected(final AdapterView parent, final View view, final int position, final long id)
    {
        RestoreSet rs;
        Log.w("OOBE_RestorePickerActivity", ">>>>onItemSelected with: " + position);
        // Only stored here; b acts on the value when Next is pressed.
        selectedPosition = position;
        if (position <= 0)
        {
            Log.w("OOBE_RestorePickerActivity", "select new device");
        }
        else
        {
            rs = (RestoreSet) restoreSets.get(selectedPosition - 1);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView parent)
    {
        Log.w("OOBE_RestorePickerActivity", ">>>>onNothing selected");
        selectedPosition = -1;
    }

    private boolean setBackupAccount(final Account account)
    {
        // Sent to the com.google.android.backuptransport package with the current user handle.
        // Returns false only when startService throws ActivityNotFoundException; other exceptions
        // propagate.
        Log.i("OOBE_RestorePickerActivity", "Setting backup account: " + account);
        boolean result = true;
        Intent intent = new Intent("com.google.android.backup.SetBackupAccount");
        intent.putExtra("backupAccount", account);
        intent.putExtra("backupUserHandle", android.os.Process.myUserHandle());
        intent.setPackage("com.google.android.backuptransport");
        try
        {
            startService(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            Log.w("OOBE_RestorePickerActivity", "Could not set backup account " + ex);
            result = false;
        }
        return result;
    }
}
