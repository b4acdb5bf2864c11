/*
 * AccountManager callback that waits for the add-account result and finishes the activity only
 * when a result bundle is returned. Cancellation and failures are only logged and leave the
 * activity open.
 */
package com.htc.android.htcsetupwizard.activity;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

class TinySetupAccountCallback implements AccountManagerCallback {
    final TinySetupMailVzwActivity activity;

    TinySetupAccountCallback(final TinySetupMailVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture future) {
        Log.d("OOBE_TinySetupMailVzwActivity", "CALL callback");
        try {
            // getResult blocks until the operation completes and reports a cancel or failure by
            // throwing the exceptions caught below.
            Bundle result = (Bundle) future.getResult();
            result.keySet();
            Log.d("OOBE_TinySetupMailVzwActivity", "account added: " + result);
            this.activity.finish();
        } catch (OperationCanceledException e) {
            Log.d("OOBE_TinySetupMailVzwActivity", "addAccount was canceled");
        } catch (IOException e) {
            Log.d("OOBE_TinySetupMailVzwActivity", "addAccount failed: " + e);
        } catch (AuthenticatorException e) {
            Log.d("OOBE_TinySetupMailVzwActivity", "addAccount failed: " + e);
        }
    }
}
