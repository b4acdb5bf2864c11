/*
 * Builds the grid of account types that can be added during setup and starts AccountManager's
 * add-account flow for the one tapped. onCreate collects the installed authenticators and picks
 * one of three mail lists, depending on MainActivity.hasAdditionalAccount and the MailHuxResultOk
 * extra. It keeps each mail or social type that has both a customization entry and an installed
 * authenticator. Each grid item is a map holding icon, title and type; the adapter binds the first
 * two, and onItemClick reads the type back. Labels and icons are loaded from each authenticator's
 * own package.
 */
package com.htc.android.htcsetupwizard.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.htc.android.htcsetupwizard.CustomizationReader;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.lib1.cc.widget.HtcGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TinySetupMailVzwActivity extends BaseSetupActivity implements
        AdapterView.OnItemClickListener {

    private Handler handler = null;
    /**
     * Defaults to true when the extra is absent, which selects the Hux lists; only an explicit
     * false selects the fallback lists.
     */
    private boolean mailResultOk = true;
    /**
     * These fields hold the arrays of SetupAdditionalAccountsActivity themselves; each label array
     * is parallel to its package array, with index i of one matching index i of the other.
     */
    private String[] mailKeys = SetupAdditionalAccountsActivity.mailTypeLabels;
    private String[] mailTypes = SetupAdditionalAccountsActivity.mailPackages;
    private String[] vzwMailKeys = SetupAdditionalAccountsActivity.mailTypeLabelsHux;
    private String[] vzwMailTypes = SetupAdditionalAccountsActivity.mailPackagesHux;
    private String[] altMailKeys = SetupAdditionalAccountsActivity.mailTypeLabelsFallback;
    private String[] altMailTypes = SetupAdditionalAccountsActivity.mailPackagesFallback;
    private String[] socialNetworkKeys = SetupAdditionalAccountsActivity.socialTypeLabels;
    private String[] socialNetworkTypes = SetupAdditionalAccountsActivity.socialPackages;
    private CustomizationReader accountTypeChecker;
    protected AuthenticatorDescription[] authenticatorTypes;
    /**
     * Maps each authenticator type to its description; filled in onCreate and used to load labels
     * and icons.
     */
    private Map authenticatorMap = new HashMap();
    private AccountManagerCallback accountCallback = new TinySetupAccountCallback(this);

    /**
     * Writes the Facebook login type into socialNetworkTypes at the index of the first Facebook
     * label. Because that array is the one held by SetupAdditionalAccountsActivity, the change is
     * visible there too.
     */
    private void replaceFacebookType(){
    	for(int i=0; i<socialNetworkKeys.length; i++){
    		if(socialNetworkKeys[i].equals("Facebook")){
    			socialNetworkTypes[i] = "com.facebook.auth.login";
    			break;
    		}
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the UI thread and passed to addAccount, so the callback is delivered on this
        // thread.
        handler = new Handler();

        Intent intent = getIntent();
        if(intent!=null){
            mailResultOk = intent.getBooleanExtra("MailHuxResultOk", true);
        }

		setContentLayout(R.layout.specific_tiny_setup_mail_vzw_screen);
		setHeaderTitle(R.string.header_add_an_account);
		setNavigationVisible(true);
		HtcGridView gridView = (HtcGridView) findViewById(R.id.gridview);
		gridView.enableAnimation(4, false);
		gridView.enableAnimation(1, false);

		AccountManager accountManager = AccountManager.get(this);
		// authenticatorTypes must be filled before hasAuthenticator is called below, because that
		// method scans it.
		authenticatorTypes = accountManager.getAuthenticatorTypes();
		for (AuthenticatorDescription authenticatorDescription : authenticatorTypes) {
			authenticatorMap.put(authenticatorDescription.type, authenticatorDescription);
		}

		if (accountTypeChecker == null) {
			accountTypeChecker = CustomizationReader.getInstance(this);
		}

		ArrayList data = new ArrayList();

		// When the HTC Facebook authenticator is absent, the Facebook entry switches to the
		// alternative type, which must itself be installed to be listed.
		if(!hasAuthenticator("com.htc.socialnetwork.facebook")){
			replaceFacebookType();
		}
		String[] keys = mailKeys;
		String[] types = mailTypes;
        // The default mail lists are used unless an additional account applies. In that case the
        // Hux lists are used when MailHuxResultOk is true and the fallback lists when it is false.
        if(MainActivity.hasAdditionalAccount(this)){
            if(mailResultOk){
                keys = vzwMailKeys;
                types = vzwMailTypes;
            }else{
                keys = altMailKeys;
                types = altMailTypes;
            }
        }
		// The loop bound comes from types, so keys must be at least as long.
		for (int i = 0; i < types.length; i++) {
			if (accountTypeChecker.hasAccountConfig(keys[i]) && hasAuthenticator(types[i])) {
				Log.i("OOBE_TinySetupMailVzwActivity", "mail supported:" + keys[i]);
				data.add(createItem(types[i]));
			}
		}
		for (int i = 0; i < socialNetworkTypes.length; i++) {
			if (accountTypeChecker.hasAccountConfig(socialNetworkKeys[i]) && hasAuthenticator(socialNetworkTypes[i])) {
				Log.i("OOBE_TinySetupMailVzwActivity", "socialnetwork supported:" + socialNetworkKeys[i]);

				// Social types that already have an account on the device are left out; mail types
				// are listed even if an account exists.
				if(!Util.hasAccountType(this, socialNetworkTypes[i])){
					data.add(createItem(socialNetworkTypes[i]));
				}
			}
		}

		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.specific_tiny_item, new String[] {"icon", "title"}, new int[] {R.id.icon, R.id.title});
		adapter.setViewBinder(new MailAccountViewBinder(this));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
    }

    private HashMap createItem(String type) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        Drawable d = getDrawableForType(type);
        // The generic mail type is titled with the local Other string; every other type uses the
        // authenticator's label, which may be null if loading fails.
        CharSequence s = "com.htc.android.mail".equals(type) ? getString(R.string.other) : getLabelForType(type);

        map.put("icon", d);
        map.put("title", s);
        map.put("type", type);

        return map;
    }

	private boolean hasAuthenticator(String authenticatorType) {
		boolean result = false;
		for (int i = 0; i < authenticatorTypes.length; i++) {
			if(authenticatorTypes[i].type.equals(authenticatorType)) {
					result = true;
					break;
			}
		}
		return result;
	}

	/**
	 * Returns null when the type has no authenticator or its package resources cannot be read; the
	 * failure is only logged.
	 */
	protected CharSequence getLabelForType(String accountType) {
		CharSequence label = null;
		if (authenticatorMap.containsKey(accountType)) {
			try {
				AuthenticatorDescription desc = (AuthenticatorDescription)authenticatorMap.get(accountType);
				Context authContext = createPackageContext(desc.packageName, 0);
				label = authContext.getResources().getText(desc.labelId);
			} catch (Exception e) {
				Log.w("OOBE_TinySetupMailVzwActivity", "getLabelForType Exception: " + e.getMessage());
			}
		}
		return label;
	}

	/**
	 * Same lookup as getLabelForType, but loads the icon, and returns null on a miss or failure.
	 */
	protected Drawable getDrawableForType(String accountType) {
		Drawable icon = null;
		if (authenticatorMap.containsKey(accountType)) {
			try {
				AuthenticatorDescription desc = (AuthenticatorDescription)authenticatorMap.get(accountType);
				Context authContext = createPackageContext(desc.packageName, 0);
				icon = authContext.getDrawable(desc.iconId);
			} catch (Exception e) {
				Log.w("OOBE_TinySetupMailVzwActivity", "getDrawableForType Exception: " + e.getMessage());
			}
		}
		return icon;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		HashMap map = (HashMap) parent.getItemAtPosition(position);
		String type = (String) map.get("type");

		Bundle account = new Bundle();
		// The options bundle tags the request with CallingActivity 94.
		account.putInt("CallingActivity", 94);
		Log.d("OOBE_TinySetupMailVzwActivity", "onItemClick(): type = "+type);

		// Passing this activity lets AccountManager launch the authenticator's own screens; the
		// outcome reaches accountCallback on handler's thread.
		AccountManager.get(this).addAccount(type, null, null, account, this, accountCallback, handler);
	}
}
