/*
 * Drives a setup-wizard page that lists social network account rows, shows whether each one is
 * signed in, and lets the user add or remove those accounts. Rows that the device customization
 * does not support are removed when the page is created. Each row's status is found in two passes.
 * The first pass asks AccountManager in asyncCheckAccount and posts an UPDATE_STAUS message; the
 * handler stores the name in userNames, sets mCheckAccount and re-runs the row update, which then
 * reads the stored name. Tapping a signed-out row starts AccountManager.addAccount. Tapping a
 * signed-in row opens a confirmation dialog, and confirming removes the account and then refreshes
 * all rows through a LOGOUT message.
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
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.htc.android.htcsetupwizard.CustomizationReader;
import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;
import com.htc.socialnetwork.SocialNetworkClient;
import com.htc.socialnetwork.SocialNetworkException;
import com.htc.socialnetwork.SocialNetworkFactory;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.io.IOException;

public class SocialNetworkSetupActivity extends PreferenceActivity implements View.OnClickListener {

	private static final String TAG = "OOBE_SocialNetworkSetupActivity";

	/**
	 * Preference keys of the rows in the social network preference XML; every lookup below picks
	 * its service by comparing a row key against these.
	 */
	protected static final String KEY_FACEBOOK_LOGIN = "facebook_login";
	protected static final String KEY_FLICKR_LOGIN = "flickr_login";
	protected static final String KEY_TWITTER_LOGIN = "twitter_login";
	protected static final String KEY_PLURK_LOGIN = "plurk_login";
	protected static final String KEY_KAIXIN_LOGIN = "kaixin001";
	protected static final String KEY_SINAWEIBO_LOGIN = "sinaweibo";
	protected static final String KEY_JIEPANG_LOGIN = "jiepang";
	private static final String KEY_SOCIAL_NETWORK_ACCOUNT = "social_network_accounts";

	/**
	 * Account types given to AccountManager when looking up, adding and removing each service's
	 * account.
	 */
	private static final String FACEBOOK_ACCOUNT_TYPE = "com.htc.socialnetwork.facebook";
	private static final String FLICKR_ACCOUNT_TYPE = "com.htc.socialnetwork.flickr";
	private static final String TWITTER_ACCOUNT_TYPE = "com.htc.htctwitter";
	private static final String PLURK_ACCOUNT_TYPE = "com.htc.socialnetwork.plurk";
	private static final String KAIXIN_ACCOUNT_TYPE = "com.htc.KaixinFriendStream";
	private static final String SINAWEIBO_ACCOUNT_TYPE = "com.htc.friendstream.sinaweiboplugin";
	private static final String JIEPANG_ACCOUNT_TYPE = "com.jiepang.android.htc";

	/**
	 * Per-service indices: each is both the slot in userNames and the arg1 of an UPDATE_STAUS
	 * message, and 0 to 6 match the positions used by removeAccountInAccountManager.
	 */
	private static final int ACTION_SOCIAL_NETWORK_LOGIN = 0;
	private static final int ACTION_FACEBOOK_LOGIN = ACTION_SOCIAL_NETWORK_LOGIN + 0;
	private static final int ACTION_FLICKR_LOGIN = ACTION_SOCIAL_NETWORK_LOGIN + 1;
	private static final int ACTION_TWITTER_LOGIN = ACTION_SOCIAL_NETWORK_LOGIN + 2;
	private static final int ACTION_PLURK_LOGIN = ACTION_SOCIAL_NETWORK_LOGIN + 3;
	private static final int ACTION_KAIXIN_LOGIN = ACTION_SOCIAL_NETWORK_LOGIN + 4;
	private static final int ACTION_SINAWEIBO_LOGIN = ACTION_SOCIAL_NETWORK_LOGIN + 5;
	private static final int ACTION_JIEPANG_LOGIN = ACTION_SOCIAL_NETWORK_LOGIN + 6;

	/**
	 * Message codes for mHandler: LOGOUT refreshes every row and UPDATE_STAUS delivers one row's
	 * account name.
	 */
	private static final int LOGOUT = 0;
	private static final int UPDATE_STAUS = 1;

	/**
	 * Broadcast sent after the Twitter data is cleared on logout.
	 */
	public static final String UPDATE_FINISH = "com.htc.htctwitter.UPDATE_FINISH";

	public static final String AUTHORITY = "com.htc.chirp.provider.Tweet";

	/**
	 * Twitter provider tables: on logout the account row loses its default flag and all tweets are
	 * deleted.
	 */
	public static final Uri TWITTER_ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ "tweetaccounts");
	public static final Uri TWITTER_TWEET_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ "tweets");

	/**
	 * Plurk provider tables, updated and cleared in the same way on Plurk logout.
	 */
	public static final Uri PLURK_ACCOUNT_URI = Uri.parse("content://plurks/accounts");

	public static final Uri PLURKS_CONTENT_URI = Uri.parse("content://plurks/plurks");
	public static final Uri USERS_CONTENT_URI = Uri.parse("content://plurks/users");
	public static final Uri RESPONSE_CONTENT_URI = Uri.parse("content://plurks/responses");
	public static final String PLURK_LOGOUT = "com.htc.socialnetwork.plurk.LOGOUT";

	private boolean[] mKeys;

	/**
	 * Account names indexed by the ACTION_* values, written only by the UPDATE_STAUS handler; a
	 * null or empty entry means signed out.
	 */
	String[] userNames;
	String[] clientTypeNames;
	/**
	 * Clients in the same order as clientTypeNames; a slot stays null if the factory threw for
	 * that name.
	 */
	private SocialNetworkClient[] SNClients;
	private CustomizationReader mCustomize;

	/**
	 * Read from the launching intent by fillInitData; they control the Finish label and how the
	 * back key behaves.
	 */
	protected boolean mbLaunchByOOBE = false;
	private boolean mbBackFinish = false;
	private boolean mbBackKey = false;
	private boolean mbFinalPage = false;

	/**
	 * Row chosen for logout (0 to 3), kept in a field so the confirmation dialog's Yes handler can
	 * read it when it is clicked.
	 */
	private int mSeletedItem = -1;
	/**
	 * Handshake flag: true only between the handler storing a name and the next
	 * getSocialNetworkAccountStatus call, which reads that name and clears the flag.
	 */
	private boolean mCheckAccount = false;

	/**
	 * Runs on the main thread, so the store, the flag and the row update in UPDATE_STAUS happen
	 * together and cannot interleave with another row's check.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGOUT:
			{
				Log.d(TAG, "Handler:LOGOUT " + msg.arg1);
				updateAllStatus();
			}
				break;
			case UPDATE_STAUS:
			{
				Bundle b = msg.getData();
				String key = b.getString("key");
				// Values of arg1 outside 0 to 6 leave userNames unchanged, but the flag is still
				// set and the row is still updated.
				switch (msg.arg1) {
				case 0:
					userNames[0] = b.getString("username");
					break;
				case 1:
					userNames[1] = b.getString("username");
					break;
				case 2:
					userNames[2] = b.getString("username");
					break;
				case 3:
					userNames[3] = b.getString("username");
					break;
				case 4:
					userNames[4] = b.getString("username");
					break;
				case 5:
					userNames[5] = b.getString("username");
					break;
				case 6:
					userNames[6] = b.getString("username");
					break;
				default:
					break;
				}
				mCheckAccount = true;
				Log.d(TAG, "Handler:UPDATE_STAUS " + msg.arg1 + ", Account = " + userNames[msg.arg1]);

				// This second pass finds mCheckAccount set and builds the row's status from
				// userNames instead of starting another lookup.
				updatePreferenceStatus(key);
			}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Must run before setLayout, which reads mbFinalPage to decide the Next button label.
		fillInitData();
		setLayout();
		initSocialNetworkAccounts();
		onCreatePreferences();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		fillInitData();
		setLayout();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Looks up the available social network services and builds one client per service; userNames
	 * is allocated here so that status messages handled after onResume have somewhere to write.
	 */
	protected void initSocialNetworkAccounts() {
		clientTypeNames = SocialNetworkFactory.getServiceNames(this);
		// Allocated even without the service: account lookups fill it for every row.
		userNames = new String[10];
		if (clientTypeNames != null) {

			int NumOfclientType = clientTypeNames.length;
			SNClients = new SocialNetworkClient[NumOfclientType];
			for (int i = 0; i < NumOfclientType; ++i) {
				try {
					SNClients[i] = SocialNetworkFactory.getSNClientByName(clientTypeNames[i], this);
					Log.d(TAG, "clientTypeNames[" + i + "] = " + clientTypeNames[i]);
				} catch (SocialNetworkException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			Log.w(TAG, "No Service?");
		}
	}

	/**
	 * Inflates the rows and then removes any whose service is not configured on this device.
	 */
	private void onCreatePreferences() {
		addPreferencesFromResource(R.xml.social_network_settings);

		PreferenceCategory SocialNetworkCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(KEY_SOCIAL_NETWORK_ACCOUNT);
		checkAccountsSupport(SocialNetworkCategory);
	}

	/**
	 * Example: rows A (unsupported), B (supported), C (unsupported) give count 3. At i=0, index 0
	 * is A, which is removed. At i=1, index 0 is B, which is kept, so prefCount becomes 1. At i=2,
	 * index 1 is C, which is removed. Only B remains.
	 */
	protected void checkAccountsSupport(PreferenceCategory category) {
		int count = category.getPreferenceCount();
		int prefCount = 0;
		for (int i = 0; i < count; i++) {
			// removing a preference shifts the rest, so the index only advances for kept ones
			Preference pref = category.getPreference(prefCount);
			if (pref == null) {
				continue;
			}
			String key = pref.getKey();
			if (!isAccountSupport(key)) {
				category.removePreference(pref);
				Log.d(TAG, key + " is not supported");
			} else {
				prefCount++;
				Log.d(TAG, key + " is supported");
			}
		}
	}

	/**
	 * The reader is created on first use. A key that matches none of the seven services is
	 * reported as supported.
	 */
	protected boolean isAccountSupport(String key) {
		if (mCustomize == null) {
			mCustomize = new CustomizationReader(this);
		}
		if (KEY_TWITTER_LOGIN.compareTo(key) == 0) {
			if (!mCustomize.hasSocialNetworkConfig("Twitter")) {
				return false;
			}
		} else if (KEY_FACEBOOK_LOGIN.compareTo(key) == 0) {
			if (!mCustomize.hasSocialNetworkConfig("Facebook")) {
				return false;
			}
		} else if (KEY_FLICKR_LOGIN.compareTo(key) == 0) {
			if (!mCustomize.hasSocialNetworkConfig("Flickr")) {
				return false;
			}
		} else if (KEY_PLURK_LOGIN.compareTo(key) == 0) {
			if (!mCustomize.hasSocialNetworkConfig("Plurk")) {
				return false;
			}
		} else if (KEY_KAIXIN_LOGIN.compareTo(key) == 0) {
			if (!mCustomize.hasSocialNetworkConfig("kaixin001")) {
				return false;
			}
		} else if (KEY_SINAWEIBO_LOGIN.compareTo(key) == 0) {
			if (!mCustomize.hasSocialNetworkConfig("sinaweibo")) {
				return false;
			}
		} else if (KEY_JIEPANG_LOGIN.compareTo(key) == 0) {
			if (!mCustomize.hasSocialNetworkConfig("jiepang")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs on each resume and after each logout; for every account row it starts the first lookup
	 * pass again.
	 */
	protected void updateAllStatus() {
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		PreferenceCategory SocialNetworkCategory = (PreferenceCategory) preferenceScreen
				.findPreference(KEY_SOCIAL_NETWORK_ACCOUNT);
		updatePreferenceCategoryStatus(SocialNetworkCategory);
	}

	protected void updatePreferenceCategoryStatus(PreferenceCategory category) {
		int count = category.getPreferenceCount();
		for (int i = 0; i < count; i++) {
			Preference pref = category.getPreference(i);
			if (pref instanceof AccountPreference) {
				updatePreferenceStatus((AccountPreference) pref);
			}
		}
	}

	protected void updatePreferenceStatus(String key) {
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		Preference pref = preferenceScreen.findPreference(key);
		if (pref instanceof AccountPreference) {
			updatePreferenceStatus((AccountPreference) pref);
		}
	}

	/**
	 * Called twice per refresh. In the first pass getAccountStatus returns null, so status stays
	 * -1 and the row is shown disabled. After the handler has stored the name, the second pass
	 * enables the row as signed out (0) or signed in (1).
	 */
	protected void updatePreferenceStatus(AccountPreference pref) {
		String key = pref.getKey();
		int status = -1;
		String username = null;
		Bundle b = getAccountStatus(key);
		if (b != null) {
			status = b.getInt("status", -1);
			username = b.getString("username");
		}
		// Only the first four services get indicator icons; the other rows keep whatever icons
		// they had.
		if (key.compareTo(KEY_FACEBOOK_LOGIN) == 0) {
			pref.setIcon(R.drawable.icon_indicator_album, R.drawable.icon_indicator_album_off,
					R.drawable.icon_indicator_people, R.drawable.icon_indicator_people_off);
		} else if (key.compareTo(KEY_FLICKR_LOGIN) == 0) {
			pref.setIcon(R.drawable.icon_indicator_album, R.drawable.icon_indicator_album_off);
		} else if (key.compareTo(KEY_TWITTER_LOGIN) == 0) {
			pref.setIcon(R.drawable.icon_indicator_twitter, R.drawable.icon_indicator_twitter_off);
		} else if (key.compareTo(KEY_PLURK_LOGIN) == 0) {
			pref.setIcon(R.drawable.icon_indicator_plurk, R.drawable.icon_indicator_plurk_off);
		}

		boolean enable = true;
		// Status 0 means an authenticator exists but has no account, so the row shows the
		// service's sign-in summary.
		if (status == 0) {
			if (key.compareTo(KEY_FACEBOOK_LOGIN) == 0) {
				pref.setLoginStatus(status, getString(R.string.facebook_summary));
			} else if (key.compareTo(KEY_FLICKR_LOGIN) == 0) {
				pref.setLoginStatus(status, getString(R.string.flickr_summary));
			} else if (key.compareTo(KEY_TWITTER_LOGIN) == 0) {
				pref.setLoginStatus(status, getString(R.string.twitter_summary));
			} else if (key.compareTo(KEY_PLURK_LOGIN) == 0) {
				pref.setLoginStatus(status, getString(R.string.plurk_summary));
			} else if (key.compareTo(KEY_KAIXIN_LOGIN) == 0) {
				pref.setLoginStatus(status, getString(R.string.kaixin001_summary));
			} else if (key.compareTo(KEY_SINAWEIBO_LOGIN) == 0) {
				pref.setLoginStatus(status, getString(R.string.sinaweibo_summary));
			} else if (key.compareTo(KEY_JIEPANG_LOGIN) == 0) {
				pref.setLoginStatus(status, getString(R.string.jiepang_summary));
			}
		} else if (status == 1) {
			pref.setLoginStatus(status, username);
			// A logged-in account puts the Next label on the button, except on the final page.
			Button btn = (Button) findViewById(R.id.next);
			if (btn != null && !mbFinalPage)
				btn.setText(getString(R.string.next));
		} else {
			// Status -1: the lookup has not answered yet, or no authenticator of this type is
			// installed and no answer will come, so the row stays disabled.
			pref.setLoginStatus(status);
			enable = false;
		}
		pref.setEnabled(enable);
	}

	/**
	 * Maps a row key to its index and account type; an unknown or null key returns null, which
	 * leaves the row disabled.
	 */
	protected Bundle getAccountStatus(String key) {
		Bundle b = null;
		if (key == null) {
			Log.e(TAG, "getAccountStatus(), bad argument, key = null");
		} else if (key.compareTo(KEY_FACEBOOK_LOGIN) == 0) {
			b = getSocialNetworkAccountStatus(KEY_FACEBOOK_LOGIN, ACTION_FACEBOOK_LOGIN,
					FACEBOOK_ACCOUNT_TYPE);
		} else if (key.compareTo(KEY_FLICKR_LOGIN) == 0) {
			b = getSocialNetworkAccountStatus(KEY_FLICKR_LOGIN, ACTION_FLICKR_LOGIN,
					FLICKR_ACCOUNT_TYPE);
		} else if (key.compareTo(KEY_TWITTER_LOGIN) == 0) {
			b = getSocialNetworkAccountStatus(KEY_TWITTER_LOGIN, ACTION_TWITTER_LOGIN,
					TWITTER_ACCOUNT_TYPE);
		} else if (key.compareTo(KEY_PLURK_LOGIN) == 0) {
			b = getSocialNetworkAccountStatus(KEY_PLURK_LOGIN, ACTION_PLURK_LOGIN,
					PLURK_ACCOUNT_TYPE);
		} else if (key.compareTo(KEY_KAIXIN_LOGIN) == 0) {
			b = getSocialNetworkAccountStatus(KEY_KAIXIN_LOGIN, ACTION_KAIXIN_LOGIN,
					KAIXIN_ACCOUNT_TYPE);
		} else if (key.compareTo(KEY_SINAWEIBO_LOGIN) == 0) {
			b = getSocialNetworkAccountStatus(KEY_SINAWEIBO_LOGIN, ACTION_SINAWEIBO_LOGIN,
					SINAWEIBO_ACCOUNT_TYPE);
		} else if (key.compareTo(KEY_JIEPANG_LOGIN) == 0) {
			b = getSocialNetworkAccountStatus(KEY_JIEPANG_LOGIN, ACTION_JIEPANG_LOGIN,
					JIEPANG_ACCOUNT_TYPE);
		}
		return b;
	}

	/**
	 * Returns null on the first pass after starting the lookup. On the pass after the handler has
	 * answered, it returns the stored name and its status and clears the flag so that the next
	 * refresh looks up again.
	 */
	protected Bundle getSocialNetworkAccountStatus(String key, int action, String accountType) {
		Bundle b = null;

		if (!mCheckAccount) {
			asyncCheckAccount(key, action, accountType);
		} else {
			mCheckAccount = false;
			// For example, Twitter's action 2 reads userNames[2]; a non-empty name gives status 1,
			// while null or "" gives status 0.
			int location = action - ACTION_SOCIAL_NETWORK_LOGIN;

			String retUsername = userNames[location];

			b = new Bundle();
			b.putString("username", retUsername);

			if (retUsername != null && retUsername.length() > 0)
				b.putInt("status", 1);
			else
				b.putInt("status", 0);
		}

		return b;
	}

	/**
	 * Synchronous despite its name; only the reply reaches the row later, through the handler
	 * queue.
	 */
	private void asyncCheckAccount(String key, int action, String accountType) {
		String account = null;
		// Shared with removeAccountInAccountManager and replaced on each call.
		mAuthDescs = AccountManager.get(this).getAuthenticatorTypes();
		if (mAuthDescs != null) {
			for (int i = 0; i < mAuthDescs.length; i++) {
				if (mAuthDescs[i].type.equals(accountType)) {
					Account[] accounts = AccountManager.get(this).getAccountsByType(
							mAuthDescs[i].type);
					if (accounts != null) {
						// Only the first account of the type is reported; with none, the name sent
						// is null and the row becomes signed out.
						if(accounts.length > 0)
							account = accounts[0].name;
					}
					Log.d(TAG, "Has account type = " + mAuthDescs[i].type + ", account = "
							+ account);
					// Fills the message's own data bundle with the row key and name so that the
					// handler can find the row again; arg1 carries the userNames slot.
					Message msg = Message.obtain();
					Bundle b = msg.getData();
					if (b == null) {
						b = new Bundle();
					}
					b.putString("key", key);
					b.putString("username", account);
					msg.what = UPDATE_STAUS;
					msg.arg1 = action;
					mHandler.sendMessage(msg);
					// Stops at the first matching authenticator, so each call sends at most one
					// message; with no match, none is sent.
					break;
				}
			}
		} else {
			Log.d(TAG, "AuthenticatorTypes not found");
		}
	}

	/**
	 * Sets up the layout, wires both buttons to onClick, and on the final page labels Next as
	 * Finish with no drawable. After this, mbBackKey lets onKeyDown apply the wizard back-key
	 * rules.
	 */
	protected void setLayout() {
		setContentView(R.layout.social_network_activity);

		LinearLayout layout = (LinearLayout) findViewById(R.id.progressbar_body);
		MainActivity.setProgressBar(this, layout, 12);
		Button btnNext = (Button) findViewById(R.id.next);
		if (btnNext != null) {
			btnNext.setOnClickListener(this);
			if (mbFinalPage) {
				btnNext.setText(R.string.finish);
				btnNext.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		Button btnBack = (Button) findViewById(R.id.bt_back);
		if (btnBack != null) {
			btnBack.setOnClickListener(this);
		}
		mbBackKey = true;
	}

	/**
	 * Each flag defaults to false when the extra is missing; with no intent the fields keep their
	 * previous values.
	 */
	protected void fillInitData() {
		Intent intent = getIntent();
		if (intent != null) {
			mbFinalPage = intent.getBooleanExtra("FinalPage", false);
			mbLaunchByOOBE = intent.getBooleanExtra("LaunchBySetupWizard", false);
			mbBackFinish = intent.getBooleanExtra("SelfFinishBackKeyPressed", false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
			finish();
			break;
		case R.id.next:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		// Refreshing here also picks up accounts added through the authenticator screen started by
		// loginSocialNetwork.
		updateAllStatus();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// prevent the views automatically restored
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// prevent the views automatically saved
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, keyCode + " mbLaunchByOOBE " + mbLaunchByOOBE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With SelfFinishBackKeyPressed set, back is consumed and does nothing. Otherwise
			// RESULT_BACK_KEY is set before the default handling closes the activity.
			if (true == mbBackKey) {
				if (!mbBackFinish) {
					setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
					return super.onKeyDown(keyCode, event);
				} else
					return true;
			}
			return super.onKeyDown(keyCode, event);

		/* Swallow these keys */
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// If the user has selected a preference item, then...
		super.onPreferenceTreeClick(preferenceScreen, preference);
		Log.d(TAG, "onPreferenceTreeClick(), screen = " + preferenceScreen.getKey()
				+ ", preference = " + preference.getKey());
		// Only signed-out and signed-in rows react; any other status does nothing. The method
		// always returns false.
		if (preference instanceof AccountPreference) {
			if (((AccountPreference) preference).isLogin() == AccountPreference.STATUS_LOGOUT)
				runSelectedLogin(preference.getKey());
			else if (((AccountPreference) preference).isLogin() == AccountPreference.STATUS_LOGIN)
				runSelectedLogout(preference.getKey());
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		Log.d(TAG, "onActivityResult(), requestCode = " + requestCode);
	}

	/**
	 * Keys with no matching account type are ignored.
	 */
	public void runSelectedLogin(String key) {
		String accountType = null;
		if (key.compareTo(KEY_FACEBOOK_LOGIN) == 0) {
			accountType = FACEBOOK_ACCOUNT_TYPE;
		} else if (key.compareTo(KEY_FLICKR_LOGIN) == 0) {
			accountType = FLICKR_ACCOUNT_TYPE;
		} else if (key.compareTo(KEY_TWITTER_LOGIN) == 0) {
			accountType = TWITTER_ACCOUNT_TYPE;
		} else if (key.compareTo(KEY_PLURK_LOGIN) == 0) {
			accountType = PLURK_ACCOUNT_TYPE;
		} else if (key.compareTo(KEY_KAIXIN_LOGIN) == 0) {
			accountType = KAIXIN_ACCOUNT_TYPE;
		} else if (key.compareTo(KEY_SINAWEIBO_LOGIN) == 0) {
			accountType = SINAWEIBO_ACCOUNT_TYPE;
		} else if (key.compareTo(KEY_JIEPANG_LOGIN) == 0) {
			accountType = JIEPANG_ACCOUNT_TYPE;
		}

		if (accountType != null) {
			loginSocialNetwork(accountType);
		}
	}

	/**
	 * Only logs the outcome of addAccount; it never touches the rows.
	 */
	private AccountManagerCallback<Bundle> mCallback = new AccountManagerCallback<Bundle>() {
		@Override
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

	/**
	 * Passing this activity lets AccountManager start the authenticator's add-account screen
	 * directly; no result bundle is requested back.
	 */
	void loginSocialNetwork(String accountType) {
		AccountManager.get(this).addAccount(accountType, null, null, null, this, mCallback, null);
	}

	/**
	 * Only Facebook, Flickr, Twitter and Plurk map to a position; the other services open no
	 * dialog.
	 */
	public void runSelectedLogout(String key) {
		mSeletedItem = -1;
		if (key.compareTo(KEY_FACEBOOK_LOGIN) == 0) {
			mSeletedItem = 0;
		} else if (key.compareTo(KEY_FLICKR_LOGIN) == 0) {
			mSeletedItem = 1;
		} else if (key.compareTo(KEY_TWITTER_LOGIN) == 0) {
			mSeletedItem = 2;
		} else if (key.compareTo(KEY_PLURK_LOGIN) == 0) {
			mSeletedItem = 3;
		}
		
		if (mSeletedItem != -1) {
			// The dialog is built once by onCreateDialog and reused; its Yes handler reads
			// mSeletedItem at click time, so it acts on the latest choice.
			showDialog(0);
		}
	}

	/**
	 * Clears local data for Twitter (2) or Plurk (3), or signs the service client out for any
	 * other position, and then queues a full refresh.
	 */
	void logoutSocialNetwork(final int position) {
		// The default flag is cleared only on the row whose username matches userNames[2], but
		// every tweet is deleted.
		if (position == 2) {
			ContentValues value = new ContentValues();
			value.put("defaultaccount", false);
			getContentResolver().update(TWITTER_ACCOUNT_URI, value,
					"username=?", new String[] { String.valueOf(userNames[2]) });
			int res = getContentResolver().delete(TWITTER_TWEET_URI, null, null);
			Log.d(TAG, "twitter tweets deleted: " + res);
			Intent intent = new Intent(UPDATE_FINISH);
			sendBroadcast(intent);
		} else if (position == 3) {
			// Any failure in the Plurk provider work is caught, so the refresh message below is
			// still sent.
			try {
				ContentValues cv = new ContentValues();
				cv.put("default_account", 0);
				getContentResolver().update(PLURK_ACCOUNT_URI, cv, "username=?",
						new String[] { String.valueOf(userNames[3]) });
				getContentResolver().delete(PLURKS_CONTENT_URI, null, null);
				getContentResolver().delete(USERS_CONTENT_URI, null, null);
				getContentResolver().delete(RESPONSE_CONTENT_URI, null, null);
				
				Intent intent = new Intent(PLURK_LOGOUT);
				sendBroadcast(intent);
				Log.d(TAG, "send intent: " + intent.getAction());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			// The position is used directly as an SNClients index. If SNClients is missing or the
			// position has no client, the method returns before queuing the refresh.
			if (SNClients == null)
				return;

			int location = position - ACTION_SOCIAL_NETWORK_LOGIN;
			if (location < 0 || location >= SNClients.length || SNClients[location] == null)
				return;
			try {
				SNClients[location].getDataHelper().removeActiveAccount();
			} catch (SocialNetworkException e) {
				Log.w(TAG, "removeActiveAccount Error:" + location);
				e.printStackTrace();
			}
			// Logout runs on a worker thread; errors are logged, with three known codes named, and
			// are not retried.
			Thread t = new Thread() {
				public void run() {
					try {
						Log.w(TAG, "SNClients[position].Logout() : " + position);
						SNClients[position].Logout();

					} catch (SocialNetworkException e) {
						int errorCode = e.getErrorCode();
						Log.w(TAG, "Logout Error:SocialNetworkException errorCode: " + errorCode);

						switch (errorCode) {
						case 2006:
							Log.w(TAG, "ERROR_NETWORK_ISSUE");
							break;
						case 2008:
							Log.w(TAG, "ERROR_IO_ISSUE");
							break;
						case 2010:
							Log.w(TAG, "ERROR_NO_CONNECTION");
							break;
						default:
							break;
						}
						e.printStackTrace();
					}
				}
			};
			t.start();
		}

		// The refresh is queued rather than run now, so it happens after the dialog click returns.
		Message msg = Message.obtain();
		msg.what = LOGOUT;
		msg.arg1 = position;
		mHandler.sendMessage(msg);
	}
	/**
	 * Authenticator list cached by the last lookup or removal.
	 */
	protected  AuthenticatorDescription[] mAuthDescs;
	/**
	 * Maps positions 0 to 6 to account types and removes the first account of that type; other
	 * positions find no type and remove nothing.
	 */
	private void removeAccountInAccountManager(int position) {
		Account mAccount = null;
		String accountType = null;
		if (position == 0) {
			accountType = FACEBOOK_ACCOUNT_TYPE;
		} else if (position == 1) {
			accountType = FLICKR_ACCOUNT_TYPE;
		} else if (position == 2) {
			accountType = TWITTER_ACCOUNT_TYPE;
		} else if (position == 3) {
			accountType = PLURK_ACCOUNT_TYPE;
		} else if (position == 4) {
			accountType = KAIXIN_ACCOUNT_TYPE;
		} else if (position == 5) {
			accountType = SINAWEIBO_ACCOUNT_TYPE;
		} else if (position == 6) {
			accountType = JIEPANG_ACCOUNT_TYPE;
		}

		mAuthDescs = AccountManager.get(this).getAuthenticatorTypes();
		if (mAuthDescs != null && accountType != null) {
			// The loop does not break, so if several authenticators share the type, the account
			// from the last match is used.
			for (int i = 0; i < mAuthDescs.length; ++i) {
				if (mAuthDescs[i].type.equals(accountType)) {
					Account[] accounts = AccountManager.get(this).getAccountsByType(
							mAuthDescs[i].type);
					if (accounts != null) {
						if(accounts.length > 0)
							mAccount = accounts[0];
					}
					Log.d(TAG, "removeAccountInAccountManager, account type = " + mAuthDescs[i].type);
				}
			}
		} else {
			Log.d(TAG, "AuthenticatorTypes not found");
		}
		if (mAccount != null) {

			// Removal is asynchronous; the callback only logs failures and discards the boolean
			// result.
			AccountManager.get(this).removeAccount(mAccount,
					new AccountManagerCallback<Boolean>() {

						@Override
						public void run(AccountManagerFuture<Boolean> future) {
							try {
								boolean result = future.getResult();
							} catch (OperationCanceledException e) {
								Log.w(TAG, "OperationCanceledException");
							} catch (IOException e) {
								Log.w(TAG, "IOException");
							} catch (AuthenticatorException e) {
								Log.w(TAG, "AuthenticatorException");
							}
						}
					}, null);
		} else {
			Log.w(TAG, "Account is null");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new HtcAlertDialog.Builder(this).setTitle(R.string.warning)
					.setMessage(R.string.logout_message)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						// Removes the account from AccountManager first, then clears the service's
						// own data, using the same selected position for both.
						public void onClick(DialogInterface dialog, int whichButton) {
							removeAccountInAccountManager(mSeletedItem);
							logoutSocialNetwork(mSeletedItem);
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		}
		return dialog;
	}
}
