/*
 * Shows a grid of account tiles during setup: one tile per existing account of each supported mail
 * or social type, a placeholder tile for a type with no account yet, and an "add account" tile
 * when any account already exists. Parallel label/package arrays pick the candidate types, a
 * CustomizationReader decides which are enabled, and the AccountManager's authenticator list
 * decides which are installed. onResume and onConfigurationChanged rebuild the grid, and
 * onItemClick routes a tap to mail setup, sync settings or the authenticator's add-account flow.
 * The mailHuxResultOk flag comes from the saved state or the intent, and it picks both the mail
 * list and the header text.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.CustomizationReader;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SetupAdditionalAccountsActivity extends BaseSetupActivity implements AdapterView.OnItemClickListener {
	
	private final static String TAG = "OOBE_SetupAdditionalAccountsActivity";	

	private final static int DIALOG_TIME_OUT = 102;
	/**
	 * Each label array is paired with the package array below it by index, so both must keep the
	 * same length and order; populateAccountGrid and hasSupportedMailAccount read them as pairs.
	 */
	public static String[] mailTypeLabels = { "Exchange", "Yahoo", "Hotmail", "AOL", "Verizon_Net", "Other_Mail" };
	public static String[] mailPackages = { "com.htc.android.mail.eas", "com.htc.android.mail.yahoo", "com.htc.android.windowslive", "com.htc.android.mail.aol", "com.htc.android.mail.verizon_net", "com.htc.android.mail" };
	public static String[] mailTypeLabelsHux = { "Exchange", "Yahoo", "Hotmail", "AOL", "Other_Mail" };
	public static String[] mailPackagesHux = { "com.htc.android.mail.eas", "com.htc.android.mail.huxservice.yahoo", "com.htc.android.mail.huxservice.msn", "com.htc.android.mail.huxservice.aol", "com.htc.android.mail" };
	public static String[] mailTypeLabelsFallback = { "Exchange", "Other_Mail" };
	public static String[] mailPackagesFallback = { "com.htc.android.mail.eas", "com.htc.android.mail" };
	/**
	 * Parallel label/package arrays for social types; registerFacebookPackage writes into
	 * socialPackages, and since the array is static that write is shared by every instance.
	 */
	public static String[] socialTypeLabels = new String[0];
	public static String[] socialPackages = new String[0];
	public static String[] huxSocialPackages = { "com.htc.android.mail.huxservice.yahoo", "com.htc.android.mail.huxservice.msn", "com.htc.android.mail.huxservice.aol", "com.htc.android.mail.huxservice.google" };

	/**
	 * Read from the launching intent in loadAuthenticatorTypes and passed on unchanged to the mail
	 * setup screen.
	 */
	private String[] authorities;

	private Drawable addAccountIcon;
	private Drawable checkboxOnIcon;
	Drawable circleIcon ;
	int screenType;

	private CustomizationReader accountSupportChecker;

	protected AuthenticatorDescription[] authenticatorTypes;
		
	/**
	 * Maps account type to its AuthenticatorDescription; filled by loadAuthenticatorTypes and
	 * never cleared, so a reload overwrites entries with the same type.
	 */
	private Map accountTypeMap = new HashMap();
	
	/**
	 * Defaults to true; on SC devices it chooses between the full and fallback mail lists and the
	 * header layout.
	 */
	private boolean mailHuxResultOk = true;

	/**
	 * Result of the add-account flow started from onItemClick; it returns early if the activity is
	 * finishing and only logs when a bundle arrives, because the grid is rebuilt anyway in
	 * onResume.
	 */
	private AccountManagerCallback accountCallback =  new AccountManagerCallback<Bundle>() { 
		public void run(AccountManagerFuture<Bundle> future) { 
        	if (isFinishing())
        		return;
			try { 
                Bundle bundle = future.getResult(); 
                if (bundle != null) {
                	Log.d(TAG, "done amount");
                }
            } catch (OperationCanceledException e) { 
            } catch (java.io.IOException e) { 
            } catch (AuthenticatorException e) {
            }        
		} 
	};	
	
	/**
	 * Loads the label from the authenticator's own package resources; returns null when the type
	 * is unknown or its package can't be found.
	 */
	protected CharSequence getAccountLabel(String type) {
		CharSequence label = null;
		if (accountTypeMap.containsKey(type)) {
			try {
				AuthenticatorDescription desc = (AuthenticatorDescription) accountTypeMap.get(type);
				Context ctx = createPackageContext(desc.packageName, 0);
				label = ctx.getResources().getText(desc.labelId);
			} catch (PackageManager.NameNotFoundException e) {
				Log.w(TAG, "No label for account type , type " + type);

			}
		}

		return label;
	}

	/**
	 * Same lookup as getAccountLabel but for the icon; a missing package or a missing drawable
	 * both end with a null result.
	 */
	protected Drawable getAccountIcon(String type) {
		Drawable icon = null;
		if (accountTypeMap.containsKey(type)) {
			try {
				AuthenticatorDescription desc = (AuthenticatorDescription) accountTypeMap.get(type);
				Context ctx = createPackageContext(desc.packageName, 0);
				icon = ctx.getDrawable(desc.iconId);

			} catch (PackageManager.NameNotFoundException e) {
				Log.w(TAG, "No icon for account type " + type);
				return null;
			} catch (Resources.NotFoundException e) {
				Log.w(TAG, "Icon resource not found for account type " + type);
			}

		}
		return icon;
	}
	
	/**
	 * Linear search over authenticatorTypes, which stays null until loadAuthenticatorTypes runs,
	 * so callers must load first.
	 */
	public boolean hasAccountType(String checkingType) {
		boolean bFind = false;
		
		for (int i = 0; i < authenticatorTypes.length; i++) {
			if (authenticatorTypes[i].type.equals(checkingType)) {
				bFind = true;
				break;
			}
		}
		
		return bFind;
	}
	
	/**
	 * Sets the package of the social entry labelled "Facebook", if there is one, to a fixed
	 * authenticator package.
	 */
	private void registerFacebookPackage() {
		int facebookIdx;

		facebookIdx = -1;
		for (int i = 0; i < socialTypeLabels.length; i++) {
			if (socialTypeLabels[i].equals("Facebook")) {
				facebookIdx = i;
				break;
			}
		}
		if (facebookIdx != -1) {
			socialPackages[facebookIdx] = "com.facebook.auth.login";
		}
	}

	/**
	 * Appends to entries one map per account of the given type, each holding the Account and the
	 * logged-in overlay icons, and returns true only if at least one such entry was added. With no
	 * accounts it appends one placeholder map without an "account" key and returns false.
	 */
	public boolean addAccountEntries(ArrayList entries, String type)
	{
		boolean bAdded = false;
		Drawable accountIcon = getAccountIcon(type);
		AccountManager am = AccountManager.get(this);
		final Account[] accounts = am.getAccountsByType(type);
		if (accounts != null && accounts.length > 0) {
			
			for (Account a : accounts) {
				if (a != null) {
					HashMap entry = new HashMap();
					final String name = a.name;
					entry.put("account", a);
					entry.put("login_icon", checkboxOnIcon);
					entry.put("login_circle", circleIcon);
					entry.put("icon", accountIcon);
					entry.put("title", name);
					entry.put("type", type);
					entries.add(entry);
					bAdded = true;
				}
			}
		}
		if (bAdded == false) {
			HashMap entry = new HashMap();
			CharSequence label;
			// The generic mail package gets the app's own "other" string instead of its
			// authenticator label.
			if ("com.htc.android.mail".equals(type)) {
				label = getString(R.string.other);
			} else {
				label = getAccountLabel(type);
			}
			entry.put("icon", accountIcon);
			entry.put("title", label);
			entry.put("type", type);
			entries.add(entry);
		}
		return bAdded;
	}
	
	/**
	 * Each call rebuilds the item list and replaces the adapter, so it is safe to call on every
	 * resume and configuration change.
	 */
	private void populateAccountGrid()
	{
		boolean bShowAddAccount = false;
		
		final MyGridView gridview = ((MyGridView) findViewById(R.id.gridview));
		gridview.enableAnimation(4, false);
		gridview.enableAnimation(1, false);
		
		// Must run before any hasAccountType or getAccountIcon call below, which read
		// authenticatorTypes and accountTypeMap.
		loadAuthenticatorTypes();
				
		if (accountSupportChecker == null) {
			accountSupportChecker = CustomizationReader.getInstance(this);
		}
		
		ArrayList items = new ArrayList();
		
		if (!hasAccountType("com.htc.socialnetwork.facebook")) {
			registerFacebookPackage();
		}
		
		// Picks the list of mail types: six pairs by default, five when SC is supported and
		// mailHuxResultOk is true, and two when SC is supported but that result is false.
		String[] mailTypes = mailTypeLabels;
		String[] mailPackages = SetupAdditionalAccountsActivity.mailPackages;
		if (MainActivity.isScSupported(this)) {
			if (mailHuxResultOk) {
				 mailTypes = SetupAdditionalAccountsActivity.mailTypeLabelsHux;
				 mailPackages = SetupAdditionalAccountsActivity.mailPackagesHux;
			} else {
				 mailTypes = SetupAdditionalAccountsActivity.mailTypeLabelsFallback;
				 mailPackages = SetupAdditionalAccountsActivity.mailPackagesFallback;
			}
		}

		// A type is shown only if the customization enables its label and an authenticator for its
		// package is installed; bShowAddAccount becomes true once any type has a real account.
		for (int i = 0; i < mailPackages.length; i++) {
			if (accountSupportChecker.hasAccountConfig(mailTypes[i])) {
				if (hasAccountType(mailPackages[i])) {
					Log.i(TAG, "mail supported:" + mailTypes[i]);
                    bShowAddAccount |= addAccountEntries(items, mailPackages[i]);
                }
            }
		}
		
		/* Add social package */
		for (int i = 0; i < socialPackages.length; i++) {
            if (accountSupportChecker.hasAccountConfig(socialTypeLabels[i])) {
                if (hasAccountType(socialPackages[i])) {
                    Log.i(TAG, "socialnetwork supported:" + socialTypeLabels[i]);
                    bShowAddAccount |= addAccountEntries(items, socialPackages[i]);
                }
            }
		}
		
		Log.d(TAG, "bShowAddAccount = " + bShowAddAccount);
		if (bShowAddAccount == true) {
			// The add-account entry has no "type", so onItemClick opens the mail setup screen.
			HashMap addEntry = new HashMap();
			addEntry.put("icon", addAccountIcon);
			addEntry.put("title", getString(R.string.header_add_an_account));
			items.add(addEntry);
			// The next-button text reflects whether the user already has an account (done) or has
			// none yet (skip).
			setNextButtonText(R.string.done_with_accounts);
		} else {
			setNextButtonText(R.string.skip_no_abbrev);
		}
        // The from and to arrays match by position; placeholder and add-account maps lack the
        // login keys, so those overlay views get no Drawable from the binder.
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.specific_tiny_item, new String[] { "icon", "login_circle", "login_icon", "title"  }, new int[] { R.id.icon, R.id.login_circle, R.id.login_status, R.id.title });
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
        	@Override
        	public boolean setViewValue(View view, Object data, String textRepresentation) {
        		// Handles Drawable and resource-id values for ImageViews; returning false lets
        		// SimpleAdapter's default binding handle everything else, such as the title text.
        		if (view instanceof ImageView) {
        			ImageView iv = (ImageView) view;
        			if (data instanceof Drawable) {
        				iv.setImageDrawable((Drawable) data);
        				return true;
        			} else if (data instanceof Integer) {
        				iv.setImageResource((Integer) data);
        				return true;
        			}
        		}
        		return false;
        	}
        });
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);			
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The three cases are told apart by key: no "type" means the add-account tile, an
		// "account" means an existing account, and otherwise it is a placeholder for a type with
		// no account.
		HashMap item = (HashMap) parent.getItemAtPosition(position);

        String type = (String) item.get("type");
        Account account = ((Account) item.get("account"));
        Log.d(TAG, "onItemClick(): type = " + type);
        
       	if (type == null) {
       		Log.d(TAG, "add account");
            Intent intent = new Intent();
       	    intent.setClass(this, TinySetupMailVzwActivity.class);
       	    intent.putExtra("authorities", authorities);
       	    intent.putExtra("MailHuxResultOk", mailHuxResultOk);
        	startActivity(intent);
       	} else if (account != null/*account-item*/) {
            // Opens the system sync settings for the tapped account.
            final Intent intent = new Intent("android.settings.ACCOUNT_SYNC_SETTINGS");
            intent.putExtra("account", account);
            intent.putExtra("CallingActivity", 94);
            startActivity(intent);
       	} else {
       	    Bundle b = new Bundle();
            b.putInt("CallingActivity", 94);
        	// Passing this activity lets AccountManager start the authenticator's own UI; the
        	// result goes to accountCallback.
        	AccountManager.get(this).addAccount(type, null, null, b, this, accountCallback, null);
        }
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);

		// The saved flag comes first and the intent extra, if present, overrides it; for example,
		// saved false with no extra stays false, but an extra of true turns it true.
		if (savedInstanceState != null) {
			mailHuxResultOk = savedInstanceState.getBoolean("recoverMailHuxResult", true);
			Log.d(TAG, "recovered mail hux result: " + mailHuxResultOk);
		}
		Intent intent = getIntent();
		if (intent != null) {
			mailHuxResultOk = intent.getBooleanExtra("MailHuxResultOk", mailHuxResultOk);
		}

		// Icons are loaded once here and shared by every grid entry built later.
		addAccountIcon = getDrawable(R.drawable.icon_launcher_add_account);
		checkboxOnIcon = getDrawable(R.drawable.common_checkbox_on);
		circleIcon = getDrawable(R.drawable.common_circle_pressed);
		screenType = Util.getSecondaryThemeColor(this);

		// Sets the layout before the first populateAccountGrid, which runs in onResume and needs
		// the grid view.
		updateHeaderViews();
	}

	private void loadAuthenticatorTypes() {
		Intent intent = getIntent();
		
		authorities = intent.getStringArrayExtra("authorities");
		// Refreshed on each grid build, so authenticators installed while the screen was away are
		// picked up.
		authenticatorTypes = AccountManager.get(this).getAuthenticatorTypes();
		for (int i = 0; i < authenticatorTypes.length; i++) {
			accountTypeMap.put(authenticatorTypes[i].type, authenticatorTypes[i]);
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putBoolean("recoverMailHuxResult", mailHuxResultOk);
	}
	
	/**
	 * The layout is set again because updateHeaderViews calls setContentLayout, which replaces the
	 * grid view, so the grid must then be filled again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged");
		
		super.onConfigurationChanged(newConfig);

		updateHeaderViews();
		populateAccountGrid();
	}
	
	/*
	 * Update views about header part */
	private void updateHeaderViews() {
		// Three header states: SC with a good result hides the description and divider, SC with a
		// failed result shows the failure text, and other devices show the email title and its
		// description.
		setContentLayout(R.layout.specific_setup_additional_accounts_activity);

		TextView description = (TextView)findViewById(R.id.description);
		if(MainActivity.isScSupported(this)) {
			setHeaderTitle(R.string.setup_additional_accounts_title);
			if (mailHuxResultOk) {
				if(description != null) {
		    		description.setVisibility(View.GONE);
		    	}
				ImageView divider = (ImageView)findViewById(R.id.divider);
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
			} else {
				if (description != null) {
			    	description.setText(R.string.setup_additional_accounts_SC_failed);
				}
			}
		} else {
			setHeaderTitle(R.string.setup_additional_accounts_email_title);
		    if(description != null) {
		    	description.setText(R.string.setup_additional_accounts_description);
		    }
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null; 
		switch (id) {
		// Offered when onResume finds no network; OK only dismisses, while the other button calls
		// connectWifi.
		case DIALOG_TIME_OUT:
			d = new HtcAlertDialog.Builder(this)
			.setTitle(R.string.common_string_alert_unable_to_connect_title)
			.setMessage(R.string.email_setup_connect_error_message)
			.setPositiveButton(R.string.va_ok, null)
		    .setNegativeButton(R.string.use_wifi, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	connectWifi();
		        }
		    }).create();
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}

	@Override
	protected void onPrepareDialog (int id, Dialog dialog){
		// Runs each time the dialog is shown, so the system bars stay hidden even when a removed
		// dialog is created again.
		com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(dialog);
		super.onPrepareDialog(id, dialog);
	} 

	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i(TAG, "onResume");
		
		// Rebuilt on every resume so accounts added in the sync or add-account screens appear on
		// return.
		populateAccountGrid();
		
		if (!Util.isNetworkConnected(TAG, this)) {
			showDialog(DIALOG_TIME_OUT);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// Removing rather than dismissing drops the dialog, so onCreateDialog builds a fresh one
		// on the next showDialog.
		removeDialog(DIALOG_TIME_OUT);
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		
		super.onDestroy();
	}
	
	@Override 
	public void finish ()
	{
		Log.i(TAG, "finish");
		super.finish();
	}
	
	/**
	 * Static check usable without this activity; unlike populateAccountGrid it ignores
	 * mailHuxResultOk and uses the five-entry lists whenever SC is supported, returning true at
	 * the first enabled and installed mail type.
	 */
	public static boolean hasSupportedMailAccount(Context context) {
		boolean hasSupportedMail = false;
		CustomizationReader accountSupportChecker = CustomizationReader.getInstance(context);
		String[] mailTypes = mailTypeLabels;
		String[] mailPackages = SetupAdditionalAccountsActivity.mailPackages;
		if (MainActivity.isScSupported(context)) {
			mailTypes = SetupAdditionalAccountsActivity.mailTypeLabelsHux;
			mailPackages = SetupAdditionalAccountsActivity.mailPackagesHux;
		}

		for (int i = 0; i < mailPackages.length; i++) {
			if (accountSupportChecker.hasAccountConfig(mailTypes[i])) {
				if (Util.hasAccountType(context, mailPackages[i])) {
					hasSupportedMail = true;
					break;
				}
            }
		}
		return hasSupportedMail;
	}
	
	/**
	 * True as soon as any package in huxSocialPackages has an installed authenticator; no
	 * customization check is applied here.
	 */
	public static boolean hasSupportedSocialAccount(Context context) {
		boolean hasSupportedSocial = false;
		for (int i = 0; i < huxSocialPackages.length; i++) {
			if (Util.hasAccountType(context, huxSocialPackages[i])) {
				hasSupportedSocial = true;
				break;
			}
		}
		
		return hasSupportedSocial;
	}
}
