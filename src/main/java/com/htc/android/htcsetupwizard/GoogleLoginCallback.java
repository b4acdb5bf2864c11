/*
 * Handles the AccountManager addAccount result for GoogleLoginHelper, reading and writing the
 * helper's package-visible fields directly. After a completed sign-in it may launch the restore
 * picker, and then nothing is reported from here. A cancel reports false. Every other outcome
 * reports true, including a skip, an empty account name, a null bundle and I/O or authenticator
 * errors.
 */
package com.htc.android.htcsetupwizard;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib.debug.DebugConfig;

import java.io.IOException;

class GoogleLoginCallback implements AccountManagerCallback {

	private static final String TAG = "OOBE_GoogleLoginHelper";

	final GoogleLoginHelper helper;

	GoogleLoginCallback(GoogleLoginHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run(AccountManagerFuture aMF) {
		try {
			final Bundle bundle = (Bundle) aMF.getResult();
			if (bundle != null) {
				boolean isSetupSkipped = bundle.getBoolean("setupSkipped");
				// get account name
				final String accountName = bundle.getString("authAccount");

				if (isSetupSkipped) {
					Log.i(TAG, "google login Skipped");
				} else if (!TextUtils.isEmpty(accountName)) {
					// Records the first-run sign-in so isGoogleRestorePending can see it.
					if (helper.mIsCallGoogleWithFirstRun) {
						helper.markGoogleSignInFirstRun();
					}
					if (!helper.mNonOwnerMode
							&& helper.canStartGoogleRestore()) {
						if(helper.startGoogleRestore()) {
							helper.mLoginState = GoogleLoginHelper.STATE_RESTORE;
							// No result is reported here; the helper's onActivityResult reports
							// once the restore picker returns.
							return;
						}
					}
				}
			}
		} catch (OperationCanceledException e) {
			Log.i(TAG, "addAccount cancelled");
			helper.notifyResult(false);
			return;
		} catch (IOException e) {
			if(DebugConfig.DEBUG)Log.d(TAG, "IOException", e);
		} catch (AuthenticatorException e) {
			if(DebugConfig.DEBUG)Log.d(TAG, "AuthenticatorException", e);
		}
		helper.notifyResult(true);
	}
}
