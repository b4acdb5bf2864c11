/*
 * Runs an account-setup step of the setup wizard as a preference list: each entry is an account
 * type or an existing mail account, and its summary shows whether it is signed in. onCreate reads
 * existing non-Exchange mail accounts from the mail provider into three parallel lists, builds the
 * list from XML plus those accounts, and drops entries the customization config does not allow. On
 * every onResume, updateAllStatus asks a per-key status source (mail provider, Settings.System,
 * AccountManager, a sync provider) for a Bundle with "status" and "username" and applies it to the
 * entry. Tapping a signed-out entry starts that account's login screen, and onActivityResult
 * records any mail account it creates. Next and Back finish the activity with RESULT_OK or
 * RESULT_BACK_KEY.
 */
package com.htc.android.htcsetupwizard.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.htc.android.htcsetupwizard.CustomizationReader;
import com.htc.android.htcsetupwizard.GoogleRestore;
import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Also the click listener for the Next and Back buttons bound in setLayout.
 */
public class AccountSetupActivity extends PreferenceActivity implements
android.view.View.OnClickListener {
	private static final String TAG = "OOBE_AccountSetupActivity";
	/**
	 * Set from the "LaunchBySetupWizard" extra in fillInitData; in the shown code it is only
	 * logged.
	 */
	protected boolean mbLaunchByOOBE = false;

	/**
	 * Result code the mail app's new-account screen must return; onActivityResult records the new
	 * account only when resultCode equals this value.
	 */
	public static final int MAILWHEEL_NEW_ACCOUNT_OK = 107;
	public static final String KEY_GOOGLE_BACKUP_SETTINGS_SHOW_DIALOG="google_back_up_settings_dialog";

	private CustomizationReader mCustomize;
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	/**
	 * mbBackFinish comes from the "SelfFinishBackKeyPressed" extra; mbBackKey becomes true once
	 * setLayout has run. Together they decide back-key handling in onKeyDown.
	 */
	private boolean mbBackFinish = false;
	private boolean mbBackKey = false;

	/**
	 * Login states stored on each AccountPreference and in status Bundles; -1 is used elsewhere
	 * for an unknown state, which disables the entry. The same values double as Handler message
	 * codes.
	 */
	private static final int LOGOUT = 0;
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAILED = 2;
	private static final int UPDATE_STAUS = 3;

	// add a generic mail account
	private static final int ACTION_MAIL_LOGIN = 100;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell which login
	 * screen returned. ACTION_GOOGLE_LOGIN is never a request code here; it only marks the Google
	 * status message in msg.arg1.
	 */
	private static final int ACTION_COMMUNITY_LOGIN = 0;
	private static final int ACTION_EXCHANGE_LOGIN = 51;
	private static final int ACTION_GOOGLE_LOGIN = 52;
	// add new account
	private static final int ACTION_ORANGE_MAIL_LOGIN = 53;
	private static final int ACTION_TMO_MAIL_LOGIN = 54;
	private static final int ACTION_O2_MAIL_LOGIN = 55;
	private static final int ACTION_MY_MAIL_LOGIN = 56;
	private static final int ACTION_BELL_NET_MAIL_LOGIN= 57;
	private static final int ACTION_AOL_MAIL_LOGIN= 58;
	private static final int ACTION_YAHOO_MAIL_LOGIN= 59;
	private static final int ACTION_1UND1_MAIL_LOGIN = 60;

	/**
	 * Settings.System names. COMMUNITY holds the community summary text; the others hold the
	 * username of the account created for each predefined mail provider, so initMailAccounts can
	 * later match a provider row back to its entry.
	 */
	private static final String COMMUNITY = "oobe_community";
	private static final String ORANGE_MAIL = "orange_mail";
	private static final String TMO_MAIL = "tmo_mail";
	private static final String O2_MAIL = "o2_mail";
	private static final String MY_MAIL = "my_mail";
	private static final String BELL_NET_MAIL= "bell_net_mail";
	private static final String AOL_MAIL= "aol_mail";
	private static final String YAHOO_MAIL= "yahoo_mail";
	private static final String MAIL_1UND1 = "1und1_mail";

	/**
	 * Preference keys. KEY_MAIL_ACCOUNT must name a PreferenceCategory in
	 * R.xml.mail_account_settings, because several methods cast findPreference's result to that
	 * type. KEY_MAIL_LOGIN alone is the "add mail account" entry; with an account _id appended
	 * (for example "mail_login7") it keys a generic account.
	 */
	private static final String KEY_MAIL_ACCOUNT = "mail_accounts";
	private static final String KEY_COMMUNITY_LOGIN = "community_login";
	private static final String KEY_EXCHANGE_LOGIN = "exchange_login";
	private static final String KEY_GOOGLE_LOGIN = "google_login";
	private static final String KEY_MAIL_LOGIN = "mail_login";
	private static final String KEY_ORANGE_MAIL_LOGIN = "orange_mail_login";
	private static final String KEY_TMO_MAIL_LOGIN = "tmo_mail_login";
	private static final String KEY_O2_MAIL_LOGIN = "o2_mail_login";
	private static final String KEY_MY_MAIL_LOGIN = "my_mail_login";
	private static final String KEY_BELL_NET_MAIL_LOGIN = "bell_net_mail_login";
	private static final String KEY_AOL_MAIL_LOGIN = "aol_mail_login";
	private static final String KEY_YAHOO_MAIL_LOGIN = "yahoo_mail_login";
	private static final String KEY_1UND1_MAIL_LOGIN = "1und1_mail_login";
	private static final String KEY_VZW_BACKUP_ASSISTANT_LOGIN = "vzw_backup_assistant_login";

	/**
	 * Dialog id handled by onCreateDialog.
	 */
	private static final int DIALOG_ID_GOOGLE_BACKUP_SETTINGS = 101;


	protected AuthenticatorDescription[] mAuthDescs;
	private ServiceConnection mServiceConnection;

	private String mLogoutString = null;
	private int mSeletedItem = -1;
	private GoogleRestore mGRestore;
	private int mShowDialog=1;
	/**
	 * Filled by the Handler from asyncCheckGoogleAccount's message; mCheckGoogleAccount tells
	 * getGoogleAccountStatus that a fresh result is waiting to be used.
	 */
	private String mGoogleAccount = null;
	boolean mCheckGoogleAccount = false;
	/**
	 * The three lists are parallel: index i holds one mail account's preference key, title (_desc)
	 * and username (_name), and otherMailCount is the number of valid entries. initMailAccounts
	 * fills them and onActivityResult appends to them, so they must grow together.
	 */
	private int otherMailCount;
	private ArrayList<String> otherMailKeys;
	private ArrayList<String> otherMailTitles;
	private ArrayList<String> otherMailUsernames;
	private boolean[] mKeys;
	/**
	 * Mail accounts are read from the _id, _name, _desc, _provider and _del columns of this
	 * provider.
	 */
	private static final Uri MAIL_PROVIDERS_URI = Uri
			.parse("content://mail/providers");
	private static final Uri MAIL_ACCOUNT_URI = Uri
			.parse("content://mail/accounts");

	/**
	 * Created on the activity's thread, so messages sent to it run later on that thread after the
	 * current call returns. Only UPDATE_STAUS does work; the other codes just log.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b;
			String key;

			super.handleMessage(msg);
			switch (msg.what) {
			case LOGOUT:
				Log.d(TAG, "Handler:LOGOUT " + msg.arg1);
				break;
			case LOGIN_SUCCESS:
				Log.d(TAG, "Handler:SUCCESS " + msg.arg1);
				break;
			case LOGIN_FAILED:
				Log.d(TAG, "Handler:FAILED " + msg.arg1);

				break;
			case UPDATE_STAUS:
				Log.d(TAG, "Handler:UPDATE_STAUS " + msg.arg1);

				// The Bundle holds the preference key to refresh; for the Google message it also
				// holds the account name found.
				b = msg.getData();
				key = b.getString("key");
				// Setting the flag before the refresh makes the following getGoogleAccountStatus
				// call use this result instead of starting another lookup.
				if (msg.arg1 == ACTION_GOOGLE_LOGIN) {
					mGoogleAccount = b.getString("username");
					mCheckGoogleAccount = true;
					Log.d(TAG, "mGoogleAccount =  " + mGoogleAccount);
				}

				updatePreferenceStatus(key);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Callback for AccountManager.addAccount in loginGoogle; it only logs the outcome. The Google
	 * entry's status is refreshed by the next onResume, not here.
	 */
	private AccountManagerCallback<Bundle> mCallback = new AccountManagerCallback<Bundle>() {
		public void run(AccountManagerFuture<Bundle> future) {

			try {
				Bundle bundle = future.getResult();
				bundle.keySet();
				Log.d(TAG, "account added: " + bundle);
			} catch (OperationCanceledException e) {
				Log.d(TAG, "addAccount was canceled");
			} catch (IOException e) {
				Log.d(TAG, "addAccount failed: " + e);
			} catch (AuthenticatorException e) {
				Log.d(TAG, "addAccount failed: " + e);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		mLogoutString = getString(R.string.logout_summary);
		mGRestore = new GoogleRestore();

		// whether the Google backup settings dialog should be shown, kept in Settings.System
		mShowDialog = Settings.System.getInt(getContentResolver(), KEY_GOOGLE_BACKUP_SETTINGS_SHOW_DIALOG,1);


		// fillInitData must run before setLayout and the preferences, and initMailAccounts before
		// onCreatePreferences, because addPreferencesFromOtherMailAccounts reads the lists it
		// fills.
		fillInitData();

		setLayout();
		initMailAccounts();

		onCreatePreferences();
	}

	/**
	 * Re-inflates the content layout and re-reads the intent extras; setLayout rebinds both
	 * buttons and sets mbBackKey again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		fillInitData();

		setLayout();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns the number of non-Exchange mail accounts not marked deleted, from an SQL count(_id).
	 * A null cursor or an empty result gives 0.
	 */
	public static int getOtherMailCount(Context context) {

		int count = 0;

		Cursor c = context
				.getContentResolver()
				.query(MAIL_ACCOUNT_URI, new String[] { "count(_id)" },
						"_provider != 'Exchange' AND _del != 1", null, null);
		if (c == null) {
			return count;
		} else {
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}

			c.close();
			Log.d(TAG, "get other mail count = " + count);
			return count;
		}
	}

	/**
	 * Rebuilds the parallel lists from the mail provider. Each row's _name is compared with the
	 * username stored in Settings.System for each predefined provider; the first match decides the
	 * row's key. Example: if one provider's setting holds "a@b" and a row has _name "a@b", that
	 * row gets that provider's key. A row that matches none gets KEY_MAIL_LOGIN plus its _id, such
	 * as "mail_login7". If the cursor is null, the lists stay empty and otherMailCount is left
	 * unchanged.
	 */
	protected void initMailAccounts() {
		otherMailKeys = new ArrayList<String>();
		otherMailTitles = new ArrayList<String>();
		otherMailUsernames = new ArrayList<String>();

		// Each of these reads can be null when no account was ever saved for that provider; the
		// name != null checks below keep a null row name from matching one of those.
		String orangeMail = Settings.System.getString(
				getContentResolver(), ORANGE_MAIL);
		String tmoMail = Settings.System.getString(
				getContentResolver(), TMO_MAIL);
		String o2Mail = Settings.System.getString(
				getContentResolver(), O2_MAIL);

		String myMail = Settings.System.getString(
				getContentResolver(), MY_MAIL);

		String bellnetMail = Settings.System.getString(
				getContentResolver(), BELL_NET_MAIL);

		String aolMail = Settings.System.getString(
				getContentResolver(), AOL_MAIL);

		String yahooMail = Settings.System.getString(
				getContentResolver(), YAHOO_MAIL);

		String Mail1und1 = Settings.System.getString(
				getContentResolver(), MAIL_1UND1);

		Cursor c = getContentResolver()
				.query(MAIL_ACCOUNT_URI, new String[] { "_id,_name,_desc" },
						"_provider != 'Exchange' AND _del != 1", null, null);
		Log.d(TAG, " Cursor = " + c);
		if (c != null) {
			int i = 0;
			while (c.moveToNext()) {
				String key;

				 String name =
				 c.getString(c.getColumnIndexOrThrow("_name"));

				 if (name != null && name.equals(orangeMail)) {
					 otherMailKeys.add(KEY_ORANGE_MAIL_LOGIN);

					 Log.d(TAG, "Orange Mail: " + orangeMail);
				 } else if (name != null && name.equals(tmoMail)) {
					 otherMailKeys.add(KEY_TMO_MAIL_LOGIN);

					 Log.d(TAG, "Tmo Mail: " + tmoMail);
				 } else if (name != null && name.equals(o2Mail)) {
					 otherMailKeys.add(KEY_O2_MAIL_LOGIN);

					 Log.d(TAG, "O2 Mail: " + o2Mail);
				 } else if (name != null && name.equals(myMail)) {
					 otherMailKeys.add(KEY_MY_MAIL_LOGIN);

					 Log.d(TAG, "My Mail: " + myMail);
				 } else if (name != null && name.equals(bellnetMail)) {
					 otherMailKeys.add(KEY_BELL_NET_MAIL_LOGIN);

					 Log.d(TAG, "Bell Net Mail: " + bellnetMail);
				 } else if (name != null && name.equals(aolMail)) {
					 otherMailKeys.add(KEY_AOL_MAIL_LOGIN);

					 Log.d(TAG, "AOL Mail: " + aolMail);
				 } else if (name != null && name.equals(yahooMail)) {
					 otherMailKeys.add(KEY_YAHOO_MAIL_LOGIN);

					 Log.d(TAG, "Yahoo Mail: " + yahooMail);
				 } else if (name != null && name.equals(Mail1und1)) {
					 otherMailKeys.add(KEY_1UND1_MAIL_LOGIN);

					 Log.d(TAG, "1und1 Mail: " + Mail1und1);
				 } else {
					 // The key embeds the account _id, so onActivityResult, which builds the same
					 // format, and getOtherMailAccountStatus can find this account again.
					 key = KEY_MAIL_LOGIN + c.getInt(c.getColumnIndexOrThrow("_id"));

					 otherMailKeys.add(key);
				 }

				otherMailTitles.add(c.getString(c.getColumnIndexOrThrow("_desc")));
				otherMailUsernames.add(name);

				Log.d(TAG, "mail count : " + i + ", key = " + otherMailKeys.get(i) + ", Title = "
						+ otherMailTitles.get(i) + ", username = " + otherMailUsernames.get(i));
				i++;
			}

			// i counts every row read, so it equals the size of all three lists.
			otherMailCount = i;
			c.close();
		}

	}

	/**
	 * Inflates the XML entries first so the mail category exists, then appends generic accounts,
	 * then removes entries the customization does not support.
	 */
	private void onCreatePreferences() {
		addPreferencesFromResource(R.xml.mail_account_settings);
		addPreferencesFromOtherMailAccounts();
		PreferenceCategory mailAccountCategory = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_MAIL_ACCOUNT);
		checkAccountsSupport(mailAccountCategory);
	}

	/**
	 * Walks the category from last to first because removing an entry shifts the index of every
	 * entry after it; a forward walk would skip the entry after each removal. Each entry must have
	 * a key, since isAccountSupport compares constants against it.
	 */
	protected void checkAccountsSupport(PreferenceCategory category) {
		int count;
		Preference pref;
		String key;

		count = category.getPreferenceCount();

		for (int i = count - 1; i >= 0; i--) {
			pref = category.getPreference(i);
			if (pref == null) {
				continue;
			}

			key = pref.getKey();
			if (isAccountSupport(key) == false) {
				category.removePreference(pref);
				Log.d(TAG, key + " is not supported");
			} else {
				Log.d(TAG, key + " is supported");
			}
		}
	}

	/**
	 * Each known key maps to one CustomizationReader config name, and a missing config hides that
	 * entry. Keys not listed, such as generic "mail_login7" accounts, always count as supported.
	 * The reader is created on first use and then kept.
	 */
	protected boolean isAccountSupport(String key) {
		if (mCustomize == null) {
			mCustomize = new CustomizationReader(this);
		}

		if (KEY_ORANGE_MAIL_LOGIN.compareTo(key) == 0) {

			if (mCustomize.hasAccountConfig("Orange_Mail") == false)
				return false;
		} else if (KEY_TMO_MAIL_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("Tmo_Mail") == false)
				return false;
		} else if (KEY_O2_MAIL_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("O2_Mail") == false)
				return false;
		} else if (KEY_MY_MAIL_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("My_Mail") == false)
				return false;
		} else if (KEY_BELL_NET_MAIL_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("Bell_Net_Mail") == false)
				return false;
		} else if (KEY_AOL_MAIL_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("AOL_Mail") == false)
				return false;
		} else if (KEY_YAHOO_MAIL_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("Yahoo_Mail") == false)
				return false;
		} else if (KEY_1UND1_MAIL_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("1und1_Mail") == false)
				return false;
		} else if (KEY_VZW_BACKUP_ASSISTANT_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("Backup_Assistant") == false)
				return false;
		} else if (KEY_COMMUNITY_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("Community") == false)
				return false;
		} else if (KEY_GOOGLE_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("GMail") == false)
				return false;
		} else if (KEY_EXCHANGE_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("Exchange") == false)
				return false;
		} else if (KEY_MAIL_LOGIN.compareTo(key) == 0) {
			if (mCustomize.hasAccountConfig("Other_Mail") == false)
				return false;
		}

		return true;
	}

	/**
	 * Adds one signed-in AccountPreference per generic mail account. Accounts under the predefined
	 * provider keys get no new entry; onActivityResult and updatePreferenceStatus find those
	 * entries by key, so they must already be in the category. With otherMailCount 0 nothing is
	 * added.
	 */
	protected void addPreferencesFromOtherMailAccounts() {
		if (otherMailCount == 0) {
			return;
		} else {
			PreferenceCategory mailAccountCategory = (PreferenceCategory) getPreferenceScreen()
					.findPreference(KEY_MAIL_ACCOUNT);

			int count = otherMailCount;
			AccountPreference pref;
			for (int i = 0; i < count; i++) {

				if (otherMailKeys.get(i).equals(KEY_ORANGE_MAIL_LOGIN)
						|| otherMailKeys.get(i).equals(KEY_TMO_MAIL_LOGIN)
						|| otherMailKeys.get(i).equals(KEY_O2_MAIL_LOGIN)
						|| otherMailKeys.get(i).equals(KEY_MY_MAIL_LOGIN)
						|| otherMailKeys.get(i).equals(KEY_BELL_NET_MAIL_LOGIN)
						|| otherMailKeys.get(i).equals(KEY_AOL_MAIL_LOGIN)
						|| otherMailKeys.get(i).equals(KEY_YAHOO_MAIL_LOGIN)
						|| otherMailKeys.get(i).equals(KEY_1UND1_MAIL_LOGIN)) {
					//skip predefined mail accounts
				} else {
					pref = new AccountPreference(this);
					pref.setKey(otherMailKeys.get(i));
					pref.setTitle(otherMailTitles.get(i));
					// Accounts read from the provider exist already, so they start as
					// LOGIN_SUCCESS with their username as the summary.
					pref.setLoginStatus(LOGIN_SUCCESS, otherMailUsernames.get(i));

					mailAccountCategory.addPreference(pref);
				}
			}
		}
	}

	/**
	 * Called from onResume, so every entry's status is re-read each time the user comes back from
	 * a login screen.
	 */
	protected void updateAllStatus() {
		PreferenceScreen preferenceScreen = getPreferenceScreen();

		PreferenceCategory MailAccountCategory = (PreferenceCategory) preferenceScreen
				.findPreference(KEY_MAIL_ACCOUNT);
		updatePreferenceCategoryStatus(MailAccountCategory);
	}

	/**
	 * Refreshes each AccountPreference in the category. Plain Preferences and the exact
	 * "mail_login" add-account entry are skipped, but generic keys like "mail_login7" differ from
	 * it and are refreshed.
	 */
	protected void updatePreferenceCategoryStatus(PreferenceCategory category) {
		int count;

		count = category.getPreferenceCount();
		String key;
		Preference pref;
		for (int i = 0; i < count; i++) {
			pref = category.getPreference(i);
			key = pref.getKey();
			if (KEY_MAIL_LOGIN.compareTo(key) != 0) {
				if (pref instanceof AccountPreference) {
					updatePreferenceStatus((AccountPreference) pref);
				}
			}
		}
	}

	/**
	 * Refreshes one entry by key; the Handler uses this after the Google lookup. The key must not
	 * be null, because compareTo would throw.
	 */
	protected void updatePreferenceStatus(String key) {
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		Preference pref = preferenceScreen.findPreference(key);

		if (KEY_MAIL_LOGIN.compareTo(key) != 0) {
			if (pref instanceof AccountPreference) {
				updatePreferenceStatus((AccountPreference) pref);
			}
		}

	}

	/**
	 * Applies the status Bundle for the entry's key. LOGOUT shows the logout summary;
	 * LOGIN_SUCCESS shows the username and enables the entry; any other value, including -1 when
	 * the Bundle is null, shows the raw key and disables the entry until a later refresh.
	 */
	protected void updatePreferenceStatus(AccountPreference pref) {
		boolean enable = true;
		String key;
		String username = null;
		int status = -1;

		key = pref.getKey();
		Bundle b = getAccountStatus(key);
		if (b != null) {
			status = b.getInt("status", -1);
			username = b.getString("username");
		}

		if (status == LOGOUT) {
			pref.setLoginStatus(status, mLogoutString);
		} else if (status == LOGIN_SUCCESS) {
			pref.setLoginStatus(status, username);

			// Needs the layout from setLayout, so this must not run before setContentView.
			Button btn = (Button) findViewById(R.id.next);
			btn.setText(getString(R.string.next));
		} else {
			pref.setLoginStatus(status, key);
			enable = false;
		}

		pref.setEnabled(enable);
	}

	/**
	 * Routes the key to the matching status source; any other key, predefined provider or generic,
	 * goes to getOtherMailAccountStatus. A null key is logged and gives null, which
	 * updatePreferenceStatus treats as status -1.
	 */
	protected Bundle getAccountStatus(String key) {
		Bundle bundle = null;
		if (key == null) {
			Log.e(TAG, "getAccountStatus(), bad argument, key = null");
			return bundle;
		}

		if (key.compareTo(KEY_EXCHANGE_LOGIN) == 0) {
			bundle = getExchangeAccountStatus();
		} else if (key.compareTo(KEY_GOOGLE_LOGIN) == 0) {
			bundle = getGoogleAccountStatus();
		} else if (key.compareTo(KEY_VZW_BACKUP_ASSISTANT_LOGIN) == 0) {
			bundle = getBackupAssistantStatus();
		} else if (key.compareTo(KEY_COMMUNITY_LOGIN) == 0) {
			bundle = getCommunityStatus();
		} else {
			bundle = getOtherMailAccountStatus(key);

		}

		return bundle;
	}

	/**
	 * Signed in when the COMMUNITY setting holds non-empty text. That text replaces the first
	 * "username" value and becomes the summary, and it is null when the setting is missing.
	 */
	protected Bundle getCommunityStatus() {
		String szSummaryDescription;
		Bundle b;
		int status = LOGOUT;

		b = new Bundle();
		b.putString("username", "Community");
		szSummaryDescription = Settings.System.getString(
				getContentResolver(), COMMUNITY);
		if (szSummaryDescription != null
				&& szSummaryDescription.length() != 0) {
			// Has settings
			status = LOGIN_SUCCESS;
		} else {
			status = LOGOUT;
		}

		b.putString("username", szSummaryDescription);
		b.putInt("status", status);

		return b;
	}

	/**
	 * Reads the first matching Exchange account row; its _name becomes the username. A null cursor
	 * gives a null Bundle, which disables the entry, while an empty result gives LOGOUT.
	 */
	protected Bundle getExchangeAccountStatus() {
		int status;
		boolean bExchgExist;
		String where;
		String retUsername;
		Bundle b;
		Cursor c;

		Log.d(TAG, "getExchangeAccountStatus()");

		bExchgExist = false;

		where = "_provider = 'Exchange' AND _del=-1";
		c = getContentResolver().query(MAIL_ACCOUNT_URI, new String[] {
				"_name,_desc"}, where, null, null);
		retUsername = null;
		if (c == null) {
			b = null;
		} else {
			if (c.getCount() > 0) {
				bExchgExist = true;
				c.moveToFirst();
				retUsername = c.getString(c
						.getColumnIndexOrThrow("_name"));
			}
			c.close();
			b = new Bundle();
			b.putString("username", retUsername);
			status = bExchgExist ? LOGIN_SUCCESS : LOGOUT;
			b.putInt("status", status);
		}

		return b;
	}

	/**
	 * Works in two passes. With no fresh result it starts asyncCheckGoogleAccount and returns
	 * null, so the entry shows status -1 for now. The Handler then stores the name, sets
	 * mCheckGoogleAccount and calls back into this method, which builds the real Bundle.
	 */
	protected Bundle getGoogleAccountStatus() {

		int status;
		Bundle b;

		if (!mCheckGoogleAccount) {
			asyncCheckGoogleAccount();
			b = null;
		}
		else{
			// Clearing the flag means the next refresh, such as the next onResume, looks the
			// account up again instead of reusing this result.
			mCheckGoogleAccount = false;
			if (mGoogleAccount != null && mGoogleAccount.length() != 0) {
				status = LOGIN_SUCCESS;
				// A signed-in Google account is also recorded in the accounts provider each time
				// this branch runs; addGoogleLoginAccount skips names already there.
				addGoogleLoginAccount(mGoogleAccount);
			} else {
				status = LOGOUT;
			}

			b = new Bundle();
			b.putString("username", mGoogleAccount);
			b.putInt("status", status);
		}
		return b;
	}

	/**
	 * Reads the "app.state" row of the sync provider's settings table. A missing provider or row
	 * counts as LOGOUT, a value of 0 as LOGOUT, and any other value as LOGIN_SUCCESS. The username
	 * is a fixed label.
	 */
	protected Bundle getBackupAssistantStatus() {
		Bundle b;
		int status = -1;
		int val = -1;

		b = new Bundle();
		b.putString("username", "Backup Assistant");

		Cursor cursor = getContentResolver().query(
				Uri.parse("content://com.fusionone.android.sync.provider.settings/settings"),
				null, "name='app.state'", null, null);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			status = LOGOUT;
			b.putInt("status", status);
			return b;
		}

		cursor.moveToFirst();
		final int column = cursor.getColumnIndex("value");
		val = cursor.getInt(column);
		cursor.close();
		if (val == 0) {
			status = LOGOUT;
		} else {
			status = LOGIN_SUCCESS;
		}

		b.putInt("status", status);

		return b;
	}

	/**
	 * Searches the first otherMailCount keys linearly; a match is signed in with its stored
	 * username. Otherwise a predefined provider key gives LOGOUT with the logout summary, and an
	 * unknown key gives null, which disables its entry.
	 */
	protected Bundle getOtherMailAccountStatus(String key) {
		Bundle b = null;

		int status;
		boolean find = false;

		for (int index = 0; index < otherMailCount; index++) {
			if (key.compareTo(otherMailKeys.get(index)) == 0) {
				status = LOGIN_SUCCESS;
				b = new Bundle();
				b.putString("username", otherMailUsernames.get(index));
				b.putInt("status", status);
				find = true;
				break;
			}
		}

		if (!find && (key.compareTo(KEY_ORANGE_MAIL_LOGIN) == 0)) {
			status = LOGOUT;

			b = new Bundle();
			b.putString("username", mLogoutString);
			b.putInt("status", status);
			find = true;

		} else if (!find && (key.compareTo(KEY_TMO_MAIL_LOGIN) == 0)) {
			status = LOGOUT;
			b = new Bundle();
			b.putString("username", mLogoutString);
			b.putInt("status", status);
			find = true;
		} else if (!find && (key.compareTo(KEY_O2_MAIL_LOGIN) == 0)) {
			status = LOGOUT;
			b = new Bundle();
			b.putString("username", mLogoutString);
			b.putInt("status", status);
			find = true;
		} else if (!find && (key.compareTo(KEY_MY_MAIL_LOGIN) == 0)) {
			status = LOGOUT;
			b = new Bundle();
			b.putString("username", mLogoutString);
			b.putInt("status", status);
			find = true;
		} else if (!find && (key.compareTo(KEY_BELL_NET_MAIL_LOGIN) == 0)) {
			status = LOGOUT;
			b = new Bundle();
			b.putString("username", mLogoutString);
			b.putInt("status", status);
			find = true;
		} else if (!find && (key.compareTo(KEY_AOL_MAIL_LOGIN) == 0)) {
			status = LOGOUT;
			b = new Bundle();
			b.putString("username", mLogoutString);
			b.putInt("status", status);
			find = true;
		} else if (!find && (key.compareTo(KEY_YAHOO_MAIL_LOGIN) == 0)) {
			status = LOGOUT;
			b = new Bundle();
			b.putString("username", mLogoutString);
			b.putInt("status", status);
			find = true;
		} else if (!find && (key.compareTo(KEY_1UND1_MAIL_LOGIN) == 0)) {
			status = LOGOUT;
			b = new Bundle();
			b.putString("username", mLogoutString);
			b.putInt("status", status);
			find = true;
		}

		return b;
	}

	/**
	 * Inflates the button layout and binds Next and Back; the Back button is optional in the
	 * layout. The step value 11 is passed to MainActivity.setProgressBar as given.
	 */
	protected void setLayout() {
		Button btnNext = null;
		Button btnBack = null;

		setContentView(R.layout.account_setup_activity);
		btnNext = (Button) findViewById(R.id.next);
		btnNext.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.bt_back);
		if(btnBack != null){
		    btnBack.setOnClickListener(this);
		}

		LinearLayout layout;
		layout = (LinearLayout) findViewById(R.id.progressbar_body);
		MainActivity.setProgressBar(this, layout, 11);

		// From here on, onKeyDown applies the wizard's back-key rules instead of plain default
		// handling.
		mbBackKey = true;
		return;
	}

	/**
	 * Reads the launch extras; both flags default to false when the extra is absent.
	 */
	protected void fillInitData() {
		Intent intent = getIntent();

		mbLaunchByOOBE = intent.getBooleanExtra("LaunchBySetupWizard", false);
		mbBackFinish = intent.getBooleanExtra("SelfFinishBackKeyPressed", false);
		if (isAccountSupport(KEY_COMMUNITY_LOGIN) == false) {
		}
	}

	/**
	 * Starts the named activity in this package; a missing activity or any other failure is only
	 * logged.
	 */
	protected void syncCommunityStatus() {
		Intent intent;

		Log.i(TAG, "syncCommunityStatus");
		intent = new Intent();
		intent.setClassName(this, "com.htc.android.htcsetupwizard.TmoClientActivity");
		try {
			super.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "TMOClientActivity ActivityNotFoundException");
		} catch (Exception e) {
			Log.w(TAG, "TMOClientActivity exception occurs");
			Log.w(TAG, "TMOClientActivity exception cause by " + e.toString());
			Log.w(TAG, "TMOClientActivity exception message , " + e.getLocalizedMessage()
					+ " , " + e.getMessage());
		}
	}

	public void onClick(View view) {

		// RESULT_BACK_KEY lets the caller tell back apart from RESULT_OK.
		switch (view.getId()) {
		case R.id.bt_back:
			setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
			this.finish();
			break;
		case R.id.next:
			setResult(RESULT_OK);
			this.finish();
			break;
		}
	}

	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	/**
	 * Status refresh belongs in onResume so entries reflect logins finished in other activities,
	 * such as addAccount or the backup provisioning screen, that return no result here.
	 */
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		updateAllStatus();
	}

	/**
	 * Both state callbacks return without calling super, so nothing is saved or restored across
	 * recreation; state is rebuilt from the providers and settings instead.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		return;
	}

	protected void onSaveInstanceState(Bundle outState) {
		return;
	}

	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		ret = false;
		Log.d(TAG, keyCode + " mbLaunchByOOBE " + mbLaunchByOOBE);
		switch (keyCode) {
		// With SelfFinishBackKeyPressed set, back is consumed and does nothing. Otherwise
		// RESULT_BACK_KEY is set before the default handling finishes the activity, the same code
		// the back button sends.
		case KeyEvent.KEYCODE_BACK:
			if (true == mbBackKey) {
				if (mbBackFinish) {
					ret = true;
				} else {
					setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
					ret = super.onKeyDown(keyCode, event);
				}
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		// These keys are consumed so they do nothing while this step is showing.
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_SEARCH:
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	public void finish() {
		Log.i(TAG, "finish");
		super.finish();
	}

	/**
	 * The exact "mail_login" entry starts a new mail account. Other account entries start their
	 * login when signed out and go to runSelectedLogout when signed in; an entry in any other
	 * state does nothing. Returning false leaves the rest of the click handling to the framework.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);

		Log.d(TAG, "onPreferenceTreeClick(), screen = "
				+ preferenceScreen.getKey() + ", preference = "
				+ preference.getKey());

		if (preference.getKey().compareTo(KEY_MAIL_LOGIN) == 0) {
			addMailAccount();
		} else if (preference instanceof AccountPreference) {
			if (((AccountPreference) preference).isLogin() == LOGOUT) {
				runSelectedLogin(preference.getKey());
			} else if (((AccountPreference) preference).isLogin() == LOGIN_SUCCESS) {
				runSelectedLogout(preference.getKey());
			}
		}

		return false;
	}

	/**
	 * Handles two kinds of result: community setup, whose resultCode is a bit set, and
	 * mail-account creation, which counts only with MAILWHEEL_NEW_ACCOUNT_OK. Results for other
	 * request codes, such as the Exchange screen, are only logged; their status appears at the
	 * next onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent idata) {
		String where;
		Cursor c;
		String szSummaryDescription = "";
		// result bits reported by the community setup
		int result_canceled = 1;
		int result_ok = 2;
		int result_subscribed_myphonebook = 4;
		int result_subscribed_mycommunity = 8;

		if (requestCode == ACTION_COMMUNITY_LOGIN) {
			// Example: resultCode 14 (2|4|8) is not canceled and is ok, so the summary is first
			// set to the phonebook string and then overwritten with the community string.
			// resultCode 3 has the canceled bit set, so no entry is updated.
			if ((resultCode & result_canceled) <= 0) {
				if ((resultCode & result_ok) > 0) {
					AccountPreference accountPref;
					PreferenceScreen preferenceScreen;

					preferenceScreen = getPreferenceScreen();
					PreferenceCategory MailAccountCategory = (PreferenceCategory) preferenceScreen
							.findPreference(KEY_MAIL_ACCOUNT);
					accountPref = (AccountPreference) MailAccountCategory.findPreference(KEY_COMMUNITY_LOGIN);
					if ((resultCode & result_subscribed_myphonebook) > 0) {
						szSummaryDescription = getResources().getString(
								R.string.community_myphonebook);
					}
					if ((resultCode & result_subscribed_mycommunity) > 0) {
						szSummaryDescription = getResources().getString(
								R.string.community_mycommunity);
					}
					accountPref.setLoginStatus(LOGIN_SUCCESS,
							szSummaryDescription);
				}
			}

			Log.d(TAG, "onActivityResult() Community, key = "
					+ KEY_COMMUNITY_LOGIN + ", username = "
					+ szSummaryDescription);
			// Runs on every community result, so a canceled or non-ok result stores "", which
			// getCommunityStatus later reports as LOGOUT.
			Settings.System.putString(getContentResolver(), COMMUNITY,
					szSummaryDescription);
		} else if ((requestCode == ACTION_MAIL_LOGIN
				|| requestCode == ACTION_ORANGE_MAIL_LOGIN
				|| requestCode == ACTION_TMO_MAIL_LOGIN
				|| requestCode == ACTION_MY_MAIL_LOGIN
				|| requestCode == ACTION_BELL_NET_MAIL_LOGIN
				|| requestCode == ACTION_AOL_MAIL_LOGIN
				|| requestCode == ACTION_YAHOO_MAIL_LOGIN
				|| requestCode == ACTION_1UND1_MAIL_LOGIN
				|| requestCode == ACTION_O2_MAIL_LOGIN)
				&& resultCode == MAILWHEEL_NEW_ACCOUNT_OK) {
			// Reads back the created account's row by the AccountId extra, which defaults to -1
			// when absent.
			int accountId = idata.getIntExtra("AccountId", -1);
			where = "_id = " + accountId;
			c = getContentResolver()
					.query(MAIL_ACCOUNT_URI, new String[] { "_name,_desc" },
							where, null, null);
			if (c != null) {
				c.moveToFirst();
				PreferenceCategory MailAccountCategory;
				AccountPreference pref;
				String key = null;

				if (requestCode == ACTION_ORANGE_MAIL_LOGIN) {
					key = KEY_ORANGE_MAIL_LOGIN;
				} else if (requestCode == ACTION_TMO_MAIL_LOGIN) {
					key = KEY_TMO_MAIL_LOGIN;
				} else if (requestCode == ACTION_O2_MAIL_LOGIN) {
					key = KEY_O2_MAIL_LOGIN;
				} else if (requestCode == ACTION_MY_MAIL_LOGIN) {
					key = KEY_MY_MAIL_LOGIN;
				} else if (requestCode == ACTION_BELL_NET_MAIL_LOGIN) {
					key = KEY_BELL_NET_MAIL_LOGIN;
				} else if (requestCode == ACTION_AOL_MAIL_LOGIN) {
					key = KEY_AOL_MAIL_LOGIN;
				} else if (requestCode == ACTION_YAHOO_MAIL_LOGIN) {
					key = KEY_YAHOO_MAIL_LOGIN;
				} else if (requestCode == ACTION_1UND1_MAIL_LOGIN) {
					key = KEY_1UND1_MAIL_LOGIN;
				} else {
					// Generic accounts use the same "mail_login" plus _id format as
					// initMailAccounts, so later status lookups find this account.
					key = KEY_MAIL_LOGIN + accountId;
				}

				// All three lists and otherMailCount are updated together to stay parallel.
				otherMailKeys.add(key);

				String title = c.getString(c.getColumnIndexOrThrow("_desc"));
				otherMailTitles.add(title);
				String name = c.getString(c.getColumnIndexOrThrow("_name"));
				otherMailUsernames.add(name);

				Log.d(TAG, "onActivityResult(), key = " + key + ", Title = "
						+ title + ", username = " + name);

				otherMailCount++;
				c.close();

				// Predefined providers update their existing entry and save the username in their
				// Settings.System name, so initMailAccounts can match the row again on the next
				// launch. A generic account gets a new signed-in entry.
				MailAccountCategory = (PreferenceCategory) getPreferenceScreen()
						.findPreference(KEY_MAIL_ACCOUNT);

				if (requestCode == ACTION_ORANGE_MAIL_LOGIN) {
					pref = (AccountPreference) MailAccountCategory
							.findPreference(KEY_ORANGE_MAIL_LOGIN);
					pref.setLoginStatus(LOGIN_SUCCESS, name);
					Settings.System.putString(getContentResolver(),
							ORANGE_MAIL, name);
					Log.d(TAG, "Set Orange Mail: " + name);
				} else if (requestCode == ACTION_TMO_MAIL_LOGIN) {
					pref = (AccountPreference) MailAccountCategory
							.findPreference(KEY_TMO_MAIL_LOGIN);
					pref.setLoginStatus(LOGIN_SUCCESS, name);
					Settings.System.putString(getContentResolver(),
							TMO_MAIL, name);
					Log.d(TAG, "Set TMO Mail: " + name);
				} else if (requestCode == ACTION_O2_MAIL_LOGIN) {
					pref = (AccountPreference) MailAccountCategory
							.findPreference(KEY_O2_MAIL_LOGIN);
					pref.setLoginStatus(LOGIN_SUCCESS, name);
					Settings.System.putString(getContentResolver(),
							O2_MAIL, name);
					Log.d(TAG, "Set TMO Mail: " + name);
				} else if (requestCode == ACTION_MY_MAIL_LOGIN) {
					pref = (AccountPreference) MailAccountCategory
							.findPreference(KEY_MY_MAIL_LOGIN);
					pref.setLoginStatus(LOGIN_SUCCESS, name);
					Settings.System.putString(getContentResolver(),
							MY_MAIL, name);
					Log.d(TAG, "Set My Mail: " + name);
				} else if (requestCode == ACTION_BELL_NET_MAIL_LOGIN) {
					pref = (AccountPreference) MailAccountCategory
							.findPreference(KEY_BELL_NET_MAIL_LOGIN);
					pref.setLoginStatus(LOGIN_SUCCESS, name);
					Settings.System.putString(getContentResolver(),
							BELL_NET_MAIL, name);
					Log.d(TAG, "Set Bell Net Mail: " + name);
				} else if (requestCode == ACTION_AOL_MAIL_LOGIN) {
					pref = (AccountPreference) MailAccountCategory
							.findPreference(KEY_AOL_MAIL_LOGIN);
					pref.setLoginStatus(LOGIN_SUCCESS, name);
					Settings.System.putString(getContentResolver(),
							AOL_MAIL, name);
					Log.d(TAG, "Set AOL Mail: " + name);
				} else if (requestCode == ACTION_YAHOO_MAIL_LOGIN) {
					pref = (AccountPreference) MailAccountCategory
							.findPreference(KEY_YAHOO_MAIL_LOGIN);
					pref.setLoginStatus(LOGIN_SUCCESS, name);
					Settings.System.putString(getContentResolver(),
							YAHOO_MAIL, name);
					Log.d(TAG, "Set YAHOO Mail: " + name);
				} else if (requestCode == ACTION_1UND1_MAIL_LOGIN) {
					pref = (AccountPreference) MailAccountCategory
							.findPreference(KEY_1UND1_MAIL_LOGIN);
					pref.setLoginStatus(LOGIN_SUCCESS, name);
					Settings.System.putString(getContentResolver(),
							MAIL_1UND1, name);
					Log.d(TAG, "Set 1UND1 Mail: " + name);
				} else {
					pref = new AccountPreference(this);
					pref.setKey(key);
					pref.setTitle(title);
					pref.setLoginStatus(LOGIN_SUCCESS, name);
					MailAccountCategory.addPreference(pref);
				}


			}
		} else {
			Log.d(TAG, "onActivityResult(), requestCode = " + requestCode);
		}
	}

	/**
	 * Dispatches a login by preference key; a key with no match, including any generic
	 * "mail_login…" key, does nothing.
	 */
	public void runSelectedLogin(String key) {

		if (key.compareTo(KEY_ORANGE_MAIL_LOGIN) == 0) {
			loginOrange();
		} else if (key.compareTo(KEY_TMO_MAIL_LOGIN) == 0) {
			loginTMO();
		} else if (key.compareTo(KEY_O2_MAIL_LOGIN) == 0) {
			loginO2();
		} else if (key.compareTo(KEY_MY_MAIL_LOGIN) == 0) {
			loginMyMail();
		} else if (key.compareTo(KEY_BELL_NET_MAIL_LOGIN) == 0) {
			loginBellNet();
		} else if (key.compareTo(KEY_AOL_MAIL_LOGIN) == 0) {
			loginAOL();
		} else if (key.compareTo(KEY_YAHOO_MAIL_LOGIN) == 0) {
			loginYahoo();
		} else if (key.compareTo(KEY_1UND1_MAIL_LOGIN) == 0) {
			login1und1();
		} else if (key.compareTo(KEY_VZW_BACKUP_ASSISTANT_LOGIN) == 0) {
			loginBackupAssistant();
		}
		else if (key.compareTo(KEY_COMMUNITY_LOGIN) == 0) {
			loginCommunity();
		} else if (key.compareTo(KEY_EXCHANGE_LOGIN) == 0) {
			loginExchange();
		} else if (key.compareTo(KEY_GOOGLE_LOGIN) == 0) {
			loginGoogle();
		}
	}

	public void runSelectedLogout(String key) {

	}

	/**
	 * Opens the mail app's Exchange server setup in wizard mode. The caller's "CallingActivity"
	 * extra is forwarded, with 94 used when absent.
	 */
	void loginExchange() {
		Intent intent = new Intent();

		intent.putExtra("intent.eas.from_where", "extra.eas.from.mail");
		intent.putExtra("intent.eas.mode.wizard", true);
		intent.setClassName("com.htc.android.mail", "com.htc.android.mail.easclient.ExchangeSvrSetting");
		intent.putExtra("CallingActivity", getIntent().getIntExtra("CallingActivity", 94));
		startActivityForResult(intent, ACTION_EXCHANGE_LOGIN);
	}

	void logoutExchange() {

	}

	/**
	 * Starts setup through an intent action; if no activity handles it, the exception is logged
	 * and no result will arrive.
	 */
	void loginCommunity() {
		Intent intent = new Intent("android.settings.MYRIAD_SYNCML_SETUP");
		try {
			startActivityForResult(intent, ACTION_COMMUNITY_LOGIN);
		} catch (Exception e) {
			Log.w(TAG, "loginCommunity exception occurs");
			Log.w(TAG, "loginCommunity exception cause by " + e.toString());
			Log.w(TAG, "loginCommunity exception message , " + e.getLocalizedMessage()
					+ " , " + e.getMessage());
		}
	}

	/**
	 * Passing this activity lets AccountManager start the authenticator's sign-in screen itself;
	 * the result goes only to mCallback.
	 */
	void loginGoogle() {
		AccountManager.get(this).addAccount(GOOGLE_ACCOUNT_TYPE, null,
				null, null, this, mCallback, null);

	}

	void logoutGoogle() {
	}

	/**
	 * Started without a result, so its status is read from the sync provider at the next onResume.
	 */
	void loginBackupAssistant() {
		try {
			Intent intent = new Intent("com.htc.VzWBackupAssistantClient.PROVISION");
			startActivity(intent);
		} catch (Exception e) {
			Log.w(TAG, "loginBackupAssistant exception occurs");
			Log.w(TAG, "loginBackupAssistant exception cause by " + e.toString());
			Log.w(TAG, "loginBackupAssistant exception message , " + e.getLocalizedMessage()
					+ " , " + e.getMessage());
		}
	}

	//add new account
	private void loginCustomizeAccount(int requestCode) {

		// Opens the mail app's new-account screen with empty provider extras for every provider.
		// Only the request code differs, and onActivityResult uses it to pick the key that the new
		// account is stored under.
		Intent intent = new Intent();

		intent.setClassName("com.htc.android.mail", "com.htc.android.mail.ecNewAccount");
		intent.putExtra("provider", "");
		intent.putExtra("inprotocol", "");
		intent.putExtra("_domain", "");
		intent.putExtra("_providerid", "");
		intent.putExtra("CallingActivity",
				getIntent().getIntExtra("CallingActivity", 94));

		try {
			startActivityForResult(intent, requestCode);
		} catch(ActivityNotFoundException e) {
			Log.w(TAG, " New Account doesn't exist");
		} catch(Exception e) {
			Log.w(TAG, " New Account, exception occurs" );
			Log.w(TAG, " New Account exception cause, " + e.toString());
			Log.w(TAG, " New Account exception, " + e.getLocalizedMessage() + " , " + e.getMessage());
		}
	}

	private void loginOrange() {
		Log.d(TAG, "call Orange Mail Account()");
		loginCustomizeAccount(ACTION_ORANGE_MAIL_LOGIN);
	}

	void loginTMO() {
		Log.d(TAG, "call TMO Mail Account()");
		loginCustomizeAccount(ACTION_TMO_MAIL_LOGIN);
	}

	void loginO2() {
		Log.d(TAG, "call O2 Mail Account()");
		loginCustomizeAccount(ACTION_O2_MAIL_LOGIN);
	}

	void loginMyMail() {
		Log.d(TAG, "call My Mail Account()");
		loginCustomizeAccount(ACTION_MY_MAIL_LOGIN);
	}

	void loginBellNet() {
		Log.d(TAG, "call My Mail Account()");
		loginCustomizeAccount(ACTION_BELL_NET_MAIL_LOGIN);
	}

	void loginAOL() {
		Log.d(TAG, "call AOL Mail Account()");
		loginCustomizeAccount(ACTION_AOL_MAIL_LOGIN);
	}

	void loginYahoo() {
		Log.d(TAG, "call Yahoo Mail Account()");
		loginCustomizeAccount(ACTION_YAHOO_MAIL_LOGIN);
	}

	void login1und1() {
		Log.d(TAG, "call 1UND1 Mail Account()");
		loginCustomizeAccount(ACTION_1UND1_MAIL_LOGIN);
	}

	/**
	 * Uses ACTION_MAIL_LOGIN, so the created account becomes a generic "mail_login" plus _id
	 * entry.
	 */
	void addMailAccount() {
		Log.d(TAG, "call into addMailAccount()");
		loginCustomizeAccount(ACTION_MAIL_LOGIN);
	}

	void logoutMail() {

	}

	// Looks up the first Google account and posts it to the handler
	private void asyncCheckGoogleAccount() {
		// Despite the name this runs synchronously on the caller's thread; only the status update
		// is deferred, through the Handler message. If no Google authenticator type is registered,
		// no message is sent and the Google entry keeps status -1.
		int i;
		String account = null;
		Message msg;
		Bundle b;

		mAuthDescs = AccountManager.get(this).getAuthenticatorTypes();
		if (mAuthDescs != null) {
			for (i = 0; i < mAuthDescs.length; i++) {
				if (!mAuthDescs[i].type.equals(GOOGLE_ACCOUNT_TYPE)) {
					continue;
				}
				Account[] accounts = AccountManager.get(this).getAccountsByType(mAuthDescs[i].type);
				if (accounts != null && accounts.length > 0) {
					// Only the first Google account is used; with none, the name stays null and
					// the Handler's refresh reports LOGOUT.
					account = accounts[0].name;
				}
				Log.d(TAG,"Has Google account type = " + mAuthDescs[i].type + ", account = " + account);
				msg = Message.obtain();
				b = msg.getData();
				if (b == null) {
					b = new Bundle();
				}

				b.putString("key", KEY_GOOGLE_LOGIN);
				b.putString("username", account);
				msg.what = UPDATE_STAUS;
				msg.arg1 = ACTION_GOOGLE_LOGIN;
				mHandler.sendMessage(msg);

				// Stops after the first Google authenticator type so only one message is sent.
				return;
			}
		} else {
			Log.d(TAG,"AuthenticatorTypes not found");
		}

	}

	/**
	 * Inserts the name into the accounts provider unless a row with the same _account exists. A
	 * null cursor counts as not found, so the insert is still tried.
	 */
	private void addGoogleLoginAccount(String account) {
		Log.d(TAG, "Add Google login account into database, account: " + account);
		Uri uri = Uri.parse("content://com.htc.accounts/accounts");
		String where;
		boolean accountExist = false;
		String[] projection = { "_account" };
		where = "_account=?";

		Cursor c = getContentResolver().query(uri, projection, where, new String[] { account }, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					accountExist = true;
					Log.d(TAG, "Account already existed: " + account);
				}
			} finally {
				c.close();
			}
		}
		if (!accountExist) {
			ContentValues values = new ContentValues();
			values.put("_account", account);
			Uri newuri = getContentResolver().insert(uri, values);
			Log.d(TAG, "Inserted URI: " + newuri);
		}
	}

	/**
	 * Only DIALOG_ID_GOOGLE_BACKUP_SETTINGS builds a dialog; any other id returns null. The
	 * builder shows the dialog here and returns it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case DIALOG_ID_GOOGLE_BACKUP_SETTINGS:
			dialog = new HtcAlertDialog.Builder(this)
			.setTitle(R.string.backup_up_my_settings_title)
			.setMessage(R.string.backup_up_my_settings_content)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setCancelable(false)
			.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Yes starts the Google restore; No only closes the dialog.
					mGRestore.startRestore();
				}

			})
			.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {

					boolean ret;

					ret = false;
					// Together with setCancelable(false), consuming these keys on key-down means
					// only the two buttons can close the dialog.
					if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						default:
							   break;
						case KeyEvent.KEYCODE_MENU:
						case KeyEvent.KEYCODE_SEARCH:
						case KeyEvent.KEYCODE_HOME:
						case KeyEvent.KEYCODE_CAMERA:
						case KeyEvent.KEYCODE_CALL:
						case KeyEvent.KEYCODE_BACK:
							   ret = true;
							   break;
						}
					}

					return ret;
				}

			})
			.show();
			       break;
		}
		return dialog;
	}
}
