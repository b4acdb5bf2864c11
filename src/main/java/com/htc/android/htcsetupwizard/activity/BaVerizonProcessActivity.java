/*
 * Base activity for a wizard step that, on Next, may query the BA service before moving on.
 * onCreate uses intent extras to decide whether the BA flow applies and, if so, fetches the shared
 * static interface. handleNavigation then calls startBaCheck, which shows a progress dialog and
 * runs BaAccountCheckRunnable on a worker thread. That runnable posts a code to
 * VerizonProcessHandler, which clears worker, dismisses the dialog, and then finishes, shows a
 * retry or failure dialog, or starts SyncRestoreContactsActivity for request code 103.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.VzwServicesManager;
import com.htc.contactsync.ContactSyncService;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public abstract class BaVerizonProcessActivity extends BaseOobeActivity {
    /**
     * Static, so it is shared by all instances and used by the static helpers. It is assigned only
     * in onCreate when the BA flow is enabled, so it may be null or still hold a value left by an
     * earlier instance.
     */
    private static ContactSyncService backupAssistant;
    /**
     * Written by the worker thread before it posts 206, and passed on as an extra when
     * SyncRestoreContactsActivity is started.
     */
    boolean baAccountExisted;
    /**
     * True only when OTA is needed, BA is supported and shouldSkipBaFlow returns false. It gates
     * both the check on Next and the cleanup in onDestroy.
     */
    private boolean baFlowEnabled;
    private HtcProgressDialog progressDialog;
    protected boolean needOta;
    private boolean isBuASupported;
    /**
     * Non-null while a check is running. Set in startBaCheck and cleared by the handler, it also
     * serves as the guard against a second concurrent check.
     */
    Thread worker;
    Handler handler;

    public BaVerizonProcessActivity() {
        this.baAccountExisted = false;
        this.needOta = true;
        this.isBuASupported = false;
        this.baFlowEnabled = false;
        // Created with no looper argument, so it binds to the thread that constructs the activity;
        // the worker thread relies on it to deliver results back to that thread.
        this.handler = new VerizonProcessHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("OOBE_VerizonProcessActivity", "onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent != null) {
            // When the extras are absent, OTA is taken as needed and BA support as off, which
            // disables the BA flow.
            this.needOta = intent.getBooleanExtra("IsNeedOTA", true);
            this.isBuASupported = intent.getBooleanExtra("IsBuASupported", false);
            Log.i("OOBE_VerizonProcessActivity", "mIsNeedOta = " + this.needOta + ", mIsBAPlusSupported = " + this.isBuASupported);
        }
        if (this.needOta && this.isBuASupported && !this.shouldSkipBaFlow()) {
            this.baFlowEnabled = true;
        } else {
            this.baFlowEnabled = false;
        }
        if (this.baFlowEnabled) {
            Log.i("OOBE_VerizonProcessActivity", "getInterface");
            BaVerizonProcessActivity.backupAssistant = VzwServicesManager.getBaInterface();
        }
        Log.i("OOBE_VerizonProcessActivity", "mBAInterface = " + BaVerizonProcessActivity.backupAssistant);
    }

    @Override
    protected void onDestroy() {
        Log.i("OOBE_VerizonProcessActivity", "onDestroy");
        if (this.baFlowEnabled) {
            if (this.worker != null) {
                // Only a running check is cancelled. cancelBaOperation calls startSync on the
                // interface and only logs remote or null-pointer failures.
                BaVerizonProcessActivity.cancelBaOperation();
            }
            this.dismissProgressDialog();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        Log.i("OOBE_VerizonProcessActivity", "finish");
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("OOBE_VerizonProcessActivity", "onActivityResult RequestCode:" + requestCode + " ResultCode:" + resultCode);
        switch (requestCode) {
            // 103 is the request code used by startSyncRestoreContacts. The resultCode is ignored,
            // so this step always ends with RESULT_OK after that screen returns.
            case 103: {
                this.setResult(RESULT_OK);
                this.finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void handleNavigation(int safeClick) {
        switch (safeClick) {
            case R.id.next: {
                // With the flow off, or with no interface available, Next behaves as in the base
                // class and no check runs.
                if (!this.baFlowEnabled) {
                    super.handleNavigation(safeClick);
                    return;
                }
                if (BaVerizonProcessActivity.backupAssistant == null) {
                    Log.d("OOBE_VerizonProcessActivity", "BA is null");
                    super.handleNavigation(safeClick);
                    return;
                }
                this.startBaCheck();
                break;
            }
            default: {
                super.handleNavigation(safeClick);
                break;
            }
        }
    }

    /**
     * Does nothing while a worker exists, so repeated Next taps during a check cannot start a
     * second thread.
     */
    void startBaCheck() {
        if (this.worker == null) {
            this.showProgressDialog();
            this.worker = new Thread(new BaAccountCheckRunnable(this));
            this.worker.start();
        }
    }

    /**
     * Runs on the worker thread and blocks on getSyncState. BaAccountCheckRunnable interprets the
     * returned number.
     */
    final int checkBaAccountExist() {
        Log.i("OOBE_VerizonProcessActivity", "checkBAAccountExist");
        int state;
        try {
            long startTime = System.currentTimeMillis();
            // A null interface throws NullPointerException here, which is caught below, so that
            // case also yields 2.
            state = BaVerizonProcessActivity.backupAssistant.getSyncState();
            Log.d("OOBE_VerizonProcessActivity", "checkBAAccountExist time elapsed: " + (System.currentTimeMillis() - startTime) + " ms");
            Log.i("OOBE_VerizonProcessActivity", "checkBAAccountExist: " + state);
            return state;
        } catch (RemoteException e) {
            Log.d("OOBE_VerizonProcessActivity", "checkBAAccountExist RemoteException", e);
        } catch (NullPointerException e) {
            Log.d("OOBE_VerizonProcessActivity", "checkBAAccountExist NullPointerException", e);
        }
        // failures are reported as "cancelled"
        return 2;
    }

    /**
     * Returns the interface's getAccountName result, used only in log lines. Returns null if the
     * call throws or the interface is null.
     */
    static String getBaLastErrorString() {
        String errorString;
        try {
            errorString = BaVerizonProcessActivity.backupAssistant.getAccountName();
        } catch (RemoteException e) {
            Log.d("OOBE_VerizonProcessActivity", "getBALastErrorString RemoteException", e);
            return null;
        } catch (NullPointerException e) {
            Log.d("OOBE_VerizonProcessActivity", "getBALastErrorString NullPointerException", e);
            return null;
        }
        return errorString;
    }

    static void cancelBaOperation() {
        try {
            BaVerizonProcessActivity.backupAssistant.startSync();
            Log.i("OOBE_VerizonProcessActivity", "cancelBAOperation");
        } catch (RemoteException e) {
            Log.d("OOBE_VerizonProcessActivity", "cancelBAOperation RemoteException", e);
        } catch (NullPointerException e) {
            Log.d("OOBE_VerizonProcessActivity", "cancelBAOperation NullPointerException", e);
        }
    }

    void showBaFailedDialog() {
        BaFailedFinishListener onClickListener = new BaFailedFinishListener(this);
        // Non-cancelable, so the user must press OK, which finishes the step through
        // BaFailedFinishListener.
        new HtcAlertDialog.Builder(this).setTitle(R.string.backup_assistant_plus_title).setNegativeButton(R.string.ok, onClickListener).setCancelable(false).setMessage(R.string.backup_assistant_plus_failed_msg).show();
    }

    void showBaRetryDialog() {
        BaFailedRetryListener onClickListener = new BaFailedRetryListener(this);
        // Both buttons share one listener, which uses the button id to choose between skipping and
        // retrying.
        new HtcAlertDialog.Builder(this).setTitle(R.string.backup_assistant_plus_title).setNegativeButton(R.string.skip_no_abbrev, onClickListener).setPositiveButton(R.string.retry, onClickListener).setCancelable(false).setMessage(R.string.backup_assistant_plus_failed_msg_retry).show();
    }

    void startSyncRestoreContacts() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.htc.android.htcsetupwizard.activity.SyncRestoreContactsActivity");
        // Carries the flag set by the worker, and the result comes back to onActivityResult under
        // 103.
        intent.putExtra("BAAccountExist", this.baAccountExisted);
        this.startActivityForResult(intent, 103, ActivityOptions.makeCustomAnimation(this, R.anim.suw_slide_next_in, R.anim.suw_slide_next_out).toBundle());
    }

    private void showProgressDialog() {
        Log.i("OOBE_VerizonProcessActivity", "showProgressDialog");
        // Builds the dialog only once and reuses it. It is non-cancelable so the user cannot
        // dismiss it while the worker runs.
        if (this.progressDialog == null) {
            this.progressDialog = new HtcProgressDialog(this);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage(this.getString(R.string.general_progressbar_title));
        }
        this.progressDialog.show();
    }

    void dismissProgressDialog() {
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // Clearing the field makes the next showProgressDialog build a fresh dialog and makes
            // a repeated call do nothing.
            this.progressDialog = null;
        }
    }
}
