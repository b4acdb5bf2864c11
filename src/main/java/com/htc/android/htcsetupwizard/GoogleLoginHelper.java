/*
 * Drives Google account sign-in during setup and then an optional restore picker. An owner without
 * an account and with the intro activity available goes through that activity, and its result
 * comes back through onActivityResult. Other cases call AccountManager.addAccount, and
 * GoogleLoginCallback receives that result. mLoginState and the first-run flag are saved and
 * restored with the activity's instance state. The "GoogleLogin" preferences keep the first-run
 * and restore-done flags across runs. The host must forward onActivityResult, saveState and
 * restoreState. The listener gets true to advance or false on cancel.
 */
package com.htc.android.htcsetupwizard;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

import com.htc.android.htcsetupwizard.activity.RestorePickerActivity;

public class GoogleLoginHelper {
	
	public GoogleLoginHelper(Activity activity, boolean nonOwnerMode, LoginResultListener listener) {
		mActivity = activity;
		mNonOwnerMode = nonOwnerMode;
		mListener = listener;
	}
	
	/**
	 * Returns true when it resumed a saved flow, so the caller should not start a new login; with
	 * no saved state, or state 0, it returns false.
	 */
	public boolean restoreState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			mLoginState = savedInstanceState.getInt(KEY_LOGIN_STATE, 0);
			mIsCallGoogleWithFirstRun = savedInstanceState.getBoolean(KEY_IS_CALL_GOOGLE_WITH_FIRSTRUN, false);
			Log.d(TAG, "OOP restored mLoginState = " + mLoginState + ", mIsCallGoogleWithFirstRun = " + mIsCallGoogleWithFirstRun);
			// Recreated while waiting for sign-in: the account list, not a delivered result,
			// decides whether to move on to restore.
			if(mLoginState == STATE_LOGIN_GOOGLE) {
				if (Util.hasAccountType(mActivity, "com.google")) {
					if(mIsCallGoogleWithFirstRun) {
						markGoogleSignInFirstRun();
						// Cleared so the first-run flag is not written a second time.
						mIsCallGoogleWithFirstRun = false;
					}
					
					if (canStartGoogleRestore()) {
						if(startGoogleRestore()) {
							mLoginState = STATE_RESTORE;
							return true;
						}
					}
				}
				notifyResult(true);
				return true;
			} else if(mLoginState == STATE_RESTORE) {
				// A restore that was running when the activity was recreated is recorded as done,
				// and the flow advances.
				markGoogleRestoreDone();
				notifyResult(true);
				return true;
			}
		}
		return false;
	}
	
	public static boolean isGoogleLoginDone(Context context) {
        // True when no Google account exists or a first-run restore is still pending.
        return !Util.hasAccountType(context, "com.google") || isGoogleRestorePending(context);
	}
	
	public void saveState(Bundle outState) {
		outState.putInt(KEY_LOGIN_STATE, mLoginState);
		outState.putBoolean(KEY_IS_CALL_GOOGLE_WITH_FIRSTRUN, mIsCallGoogleWithFirstRun);
	}
	
	public void loginGoogleAndRestore(boolean restored) {
		Log.d(TAG, ">>>>loginGoogleAndRestore");
		final boolean hasGoogleAccount = Util.hasAccountType(mActivity, "com.google");
		if (!mNonOwnerMode) {
			if (!hasGoogleAccount) {
				if (Util.isIntentActionAvailable(mActivity, ACTION_ACCOUNT_INTRO)) {
					final Intent intent = new Intent(ACTION_ACCOUNT_INTRO);
					// Set before launching so the result handler records this as a first-run
					// sign-in.
					mIsCallGoogleWithFirstRun = true;
					intent.putExtra(EXTRA_FIRST_RUN, true);
					intent.putExtra(EXTRA_USEIMMERSIVE, true);
					intent.putExtra(EXTRA_ALLOWSKIP, true);
					intent.putExtra(EXTRA_SETUPWIZARD, true);
					if (shouldSuppressDeviceToDevice()) {
						intent.putExtra(EXTRA_SUPPRESS_DEVICE_TO_DEVICE, true);
					}
					intent.putExtra(EXTRA_ADDACCOUNT, true);
					mActivity.startActivityForResult(intent, REQUEST_CODE_DO_ADD_ACCOUNT);
					mLoginState = STATE_LOGIN_GOOGLE;
					return;
				}
			} else if(!restored) {
				if (canStartGoogleRestore()) {
					if(startGoogleRestore()) {
						mLoginState = STATE_RESTORE;
						return;
					}
				}
				notifyResult(true);
				return;
			}
		}

		// Reached by non-owners, by owners without the intro activity, and by owners with an
		// account when restored is true. Only owners without an account get the first-run options.
		final Bundle options = new Bundle();
		if (!mNonOwnerMode && !hasGoogleAccount) {
			mIsCallGoogleWithFirstRun = true;
			options.putBoolean(EXTRA_FIRST_RUN, true);
			options.putBoolean(EXTRA_USEIMMERSIVE, true);
			options.putBoolean(EXTRA_SETUPWIZARD, true);
			if (shouldSuppressDeviceToDevice()) {
				options.putBoolean(EXTRA_SUPPRESS_DEVICE_TO_DEVICE, true);
			}
		}
		options.putBoolean(EXTRA_ALLOWSKIP, true);
		final AccountManager manager = AccountManager.get(mActivity);
		// The result arrives through mLoginCallback rather than onActivityResult.
		manager.addAccount(ACCOUNT_TYPE_GOOGLE, null, null, options, mActivity, mLoginCallback, null);
		mLoginState = STATE_LOGIN_GOOGLE;
	}

	private boolean shouldSuppressDeviceToDevice() {
		return isBadNfcModel();
	}

	private boolean isBadNfcModel() {
		String[] BAD_NFC_MIDS = { "2PQ910000", "2PQ911000", "2PQ912000",
				"2PQ930000" };
		// The ro.mid property is compared with a fixed list of model ids.
		String mid = SystemProperties.get("ro.mid");
		Log.v(TAG, "modelId: " + mid);
		for (String m : BAD_NFC_MIDS) {
			if (m.equals(mid)) {
				Log.v(TAG, "isBadNfc");
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false with no network or when a restore is already running, and callers then report
	 * success. mRestoreStarted is cleared when the restore screen returns.
	 */
	final boolean startGoogleRestore() {
		boolean started = false;
		Log.i(TAG, "startGoogleRestore");
		if (!Util.isNetworkConnected(TAG, mActivity)) {
			Log.i(TAG, "network not available");
		} else if (mRestoreStarted) {
			Log.w(TAG, "already started");
		} else {
			final Intent intent = new Intent(mActivity, RestorePickerActivity.class);
			Util.skipStartingWindow(mActivity);
			mActivity.startActivityForResult(intent, REQUEST_CODE_RESTORE);
			// Guards against a second launch until markGoogleRestoreDone or the restore result
			// clears it.
			mRestoreStarted = true;
			started = true;
		}
		return started;
	}

	final boolean canStartGoogleRestore() {
		// Primary user only, and only after a first-run sign-in whose restore has not completed.
		return Util.isPrimaryUser() && isGoogleRestorePending(mActivity);
	}

	private static boolean isGoogleRestorePending(final Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences("GoogleLogin",
				Context.MODE_PRIVATE);
		final boolean IsWithFirstRun = sharedPreferences.getBoolean("IsGoogleSignInWithFirstRun",
				false);
		final boolean IsRestored = sharedPreferences.getBoolean("IsGoogleRestoreDone", false);
		Log.i(TAG, "isGoogleSignInWithFirstRun = " + IsWithFirstRun
				+ ", isGoogleRestoreDone = " + IsRestored);
		// Example: first-run true and restore-done false give true; after markGoogleRestoreDone
		// the result stays false for that preferences file.
		return (IsWithFirstRun && !IsRestored);
	}

	final void markGoogleSignInFirstRun() {
		final SharedPreferences sharedPreferences = mActivity.getSharedPreferences("GoogleLogin",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("IsGoogleSignInWithFirstRun", true);
		// apply() writes to disk asynchronously, but the next read in this process already sees
		// the new value.
		editor.apply();
	}

	private void markGoogleRestoreDone() {
		final SharedPreferences sharedPreferences = mActivity.getSharedPreferences("GoogleLogin",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("IsGoogleRestoreDone", true);
		editor.apply();
		mRestoreStarted = false;
	}

	/**
	 * Returns whether the request code belonged to this helper.
	 */
	public boolean onActivityResult(int nRequestCode, int nResultCode, Intent data) {
		Log.d(TAG, "onActivityResult nRequestCode = " + nRequestCode + ", nResultCode = "
				+ nResultCode);
		boolean ret = true;
		switch (nRequestCode) {
		case REQUEST_CODE_DO_ADD_ACCOUNT:
			if (nResultCode == Activity.RESULT_CANCELED) {
				Log.i(TAG, "addAccount cancelled");
				notifyResult(false);
				break;
			}

			// Success is judged by the account list, not by the result code.
			if (Util.hasAccountType(mActivity, "com.google")) {
				if (mIsCallGoogleWithFirstRun) {
					markGoogleSignInFirstRun();
				}
				if (canStartGoogleRestore()) {
					if(startGoogleRestore()) {
						mLoginState = STATE_RESTORE;
						break;
					}
				}
			} else {
				Log.i(TAG, "google login Skipped");
			}
			notifyResult(true);
			break;
		case REQUEST_CODE_RESTORE:
			// result code 1: no backup found
			if (nResultCode == Activity.RESULT_OK
					|| nResultCode == 1) {
				markGoogleRestoreDone();
			}
			mRestoreStarted = false;
			notifyResult(true);
			break;
		default:
			// Unknown request codes return false so the host can handle them itself.
			ret = false;
		}

		return ret;
	}
	
	void notifyResult(boolean nextStep) {
		// With no listener the result is dropped.
		if(mListener != null) {
			Log.i(TAG, "setOnResult nNextStep: " + nextStep);
			mListener.onResult(nextStep);
		}
	}
	
	private Activity mActivity;
	private boolean mRestoreStarted = false;
	private LoginResultListener mListener;
	/**
	 * 0 means idle, STATE_LOGIN_GOOGLE means waiting for sign-in, and STATE_RESTORE means waiting
	 * for the restore picker.
	 */
	int mLoginState = 0;
	boolean mIsCallGoogleWithFirstRun = false;
	boolean mNonOwnerMode = false;
	private AccountManagerCallback mLoginCallback = new GoogleLoginCallback(this);
	private final static int REQUEST_CODE_RESTORE = 101;
	private final static int REQUEST_CODE_DO_ADD_ACCOUNT = 100;
	private static final String ACTION_ACCOUNT_INTRO = "com.google.android.accounts.AccountIntro";
	private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
	private static final String EXTRA_FIRST_RUN = "firstRun";
	private static final String EXTRA_SUPPRESS_DEVICE_TO_DEVICE = "suppress_device_to_device_setup";
	private static final String EXTRA_ADDACCOUNT = "addAccount";
	private static final String EXTRA_USEIMMERSIVE = "useImmersiveMode";
	private static final String EXTRA_SETUPWIZARD = "setupWizard";
	private static final String EXTRA_ALLOWSKIP = "allowSkip";
	private static final String TAG = "OOBE_GoogleLoginHelper";
	
	private final static String KEY_IS_CALL_GOOGLE_WITH_FIRSTRUN = "IsCallGoogleWithFirstRun";
	private final static String KEY_LOGIN_STATE = "GoogleLoginState";
	
	final static int STATE_RESTORE = 2;
	private final static int STATE_LOGIN_GOOGLE = 1;
}
