/*
 * An activity that ends as soon as it is created and does all of its work in its finish override.
 * That override disables its own component, sets setup_wizard_has_run to 1 and applies the default
 * home. It then either enables the COTA updater, when the launch carries a CotaIntent extra, or
 * starts the home screen, and last sends the VF360 broadcast. The static helpers
 * setDefaultHomeIfNeeded, enableCotaUpdater and sendVf360Broadcast are also called by
 * PostMainActivity.doPostSetupAndFinish. While alive, the activity swallows navigation and
 * hardware keys.
 */
package com.htc.android.htcsetupwizard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import java.util.List;
import java.util.Set;

public class PostSetup extends Activity {

	private static final String LOG_TAG = "OOBE_PostSetup";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calling finish from onCreate means nothing is shown; the finish override below performs
		// every setup step.
		finish();
	}

	@Override
	public void finish() {
		Log.w(LOG_TAG, "finish");

		// Disable this activity.
		Util.disableComponent(this, PostSetup.class);

		// Explicitly mark setup has run for this user.
		Settings.System.putInt(getContentResolver(), "setup_wizard_has_run", 1);

		// Set the default home application if needed
		setDefaultHomeIfNeeded(this);

		// Enable the COTA updater when launched with a COTA intent, else go home
		Intent intent = null;
		// Only the presence of a CotaIntent parcelable matters, and that intent is never started.
		// A null launch intent, no extras or no such extra all lead to launchHome.
		Intent launchIntent = getIntent();
		if(launchIntent != null) {
			Bundle extras = launchIntent.getExtras();
			if (extras != null) {
				intent = (Intent) extras.getParcelable("CotaIntent");
			}
		}

		if (intent != null) {
			PostSetup.enableCotaUpdater(this);
		} else {
			launchHome();
		}

		PostSetup.sendVf360Broadcast(this);
		// super.finish runs last, after the broadcast, so every step above has been issued before
		// the activity closes.
		super.finish();
	}

	/**
	 * Sets the launcher as the preferred home activity when the customization asks for it.
	 */
	public static void setDefaultHomeIfNeeded(Context context) {
	    CustomizationReader cr = CustomizationReader.getInstance(context);
	    // The preferred home changes only when the customization asks for it; otherwise the
	    // system's choice is left alone.
	    if (cr.isSetHtcHome()) {
	        setPreferredHome(context, "com.htc.launcher.Launcher");
	    }
	}

	/**
	 * Modify the default home app.
	 * Set / change an activity as the default activity for a home intent filter.
	 */
	private static void setPreferredHome(Context context, String activityName) {
        Log.w(LOG_TAG, "setDefaultHome start ...");

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pkgManager = context.getPackageManager();

        // Only activities resolved with MATCH_DEFAULT_ONLY are considered. If the named activity
        // is not among them, nothing beyond the first log line happens.
        List<ResolveInfo> schActivities = pkgManager.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo ri = null;
        // The first ResolveInfo whose activity class name equals activityName is chosen; the
        // package name is not compared.
        for (final ResolveInfo info : schActivities) {
            if (activityName.equals(info.activityInfo.name)) {
                ri = info;
                break;
            }
        }

        if (null != ri) {
            // The filter mirrors homeIntent, with MAIN plus its categories, and adds DEFAULT so it
            // matches the default-only resolution used above.
            IntentFilter homeFilter = new IntentFilter();
            homeFilter.addAction(homeIntent.getAction());
            Set<String> cats = homeIntent.getCategories();
            if (cats != null) {
                for (String cat: cats) {
                    homeFilter.addCategory(cat);
                }
            }
            homeFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // The component set lists every resolved home activity, and bestMatch is their highest
            // match value; for example, matches of 3 and 5 give 5.
            final int N = schActivities.size();
            int bestMatch = 0;
            ComponentName[] set = new ComponentName[N];
            for (int i = 0; i < N; i++) {
                ResolveInfo r = schActivities.get(i);
                set[i] = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
                bestMatch = (r.match > bestMatch) ? r.match : bestMatch;
            }

            // The preferred component pairs the application's package name from applicationInfo
            // with the chosen activity's class name.
            pkgManager.addPreferredActivity(homeFilter, bestMatch, set, new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name));
            Log.d(LOG_TAG, "setDefaultHome finished.");
        }
	}

	public static void enableCotaUpdater(Context context) {
		Log.d(LOG_TAG, "enable COTA updater");
		// This only enables the component; no activity is started.
		Util.enableComponent(context, new ComponentName("com.htc.updater", "com.htc.updater.ui.CotaConfirmFullActivity"));
	}

	private void launchHome() {
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK is added to any existing flags. A missing home activity is logged instead of
		// being thrown.
		mainIntent.setFlags(mainIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(mainIntent);
		} catch (ActivityNotFoundException e) {
			Log.w(LOG_TAG, "HOME activity not found!");
		}
	}

	public static void sendVf360Broadcast(Context context) {
		final String VF360_PACKAGE_NAME = "com.vodafone.vodafone360updates";
		// The broadcast is sent only when that package is installed, and only receivers holding
		// the named permission get it.
		if (Util.isPackageInstalled(context, VF360_PACKAGE_NAME)) {
			Log.w(LOG_TAG, "send broadcast for VF360");
			Intent intent = new Intent("com.vodafone.vodafone360updates.intent.action.OEM_SETUP_WIZARD_FINISHED");
			intent.putExtra("SetupWizardLaunchedBy", "LaunchedBySystem");
			context.sendBroadcast(intent, "com.vodafone.vodafone360updates.permission.SHOW_SETUP_WIZARD");
		} else {
			Log.w(LOG_TAG, "skip broadcast for VF360");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(LOG_TAG, "onKeyDown == " + keyCode);
		boolean ret = false;
		// Swallow navigation and hardware keys
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			ret = true;
			break;
		default:
			break;
		}
		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
