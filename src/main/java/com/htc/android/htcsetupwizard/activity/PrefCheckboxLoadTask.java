/*
 * Reads three on/off settings off the main thread and hands them back for the checkboxes. For each
 * key, a stored long of 1 gives "true" and any other stored value gives "false". A missing key
 * gives "true" only when defaultEnabled is set; otherwise the key is left out of the bundle. The
 * finished bundle goes through onPostExecute to a PrefCheckboxUpdater, which calls
 * restoreSettings.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.htc.android.htcsetupwizard.utils.PropertyProviderHelper;

class PrefCheckboxLoadTask extends AsyncTask<Void, Void, Bundle> {
	final ConnectionNotificationActivity activity;
	Context context;
	Boolean defaultEnabled;

	PrefCheckboxLoadTask(ConnectionNotificationActivity activity, Context context, Boolean defaultEnabled) {
		this.activity = activity;
		this.context = context;
        this.defaultEnabled = defaultEnabled;
	}
	
	protected Bundle loadPreferences(Void... params) {
		Bundle bundle = new Bundle();
		if (PropertyProviderHelper.hasProperty(this.context, "weather_enable")) {
			if(PropertyProviderHelper.getLongProperty(this.context, "weather_enable") == 1L){
				bundle.putString("weather_enable", "true");
			} else {
				bundle.putString("weather_enable", "false");
			}
        } else if (defaultEnabled) {
            bundle.putString("weather_enable", "true");
        }

		if (PropertyProviderHelper.hasProperty(this.context, "calendar_enable")) {
			if(PropertyProviderHelper.getLongProperty(this.context, "calendar_enable") == 1L){
				bundle.putString("calendar_enable", "true");
			} else {
				bundle.putString("calendar_enable", "false");
			}
        } else if (defaultEnabled) {
            bundle.putString("calendar_enable", "true");
        }

		if (PropertyProviderHelper.hasProperty(this.context, "suffle_enable")) {
			if(PropertyProviderHelper.getLongProperty(this.context, "suffle_enable") == 1L){
				bundle.putString("suffle_enable", "true");
			} else {
				bundle.putString("suffle_enable", "false");
			}
        } else if (defaultEnabled) {
            bundle.putString("suffle_enable", "true");
        }
		return bundle;
	}

	@Override
	protected Bundle doInBackground(Void... params) {
		return loadPreferences(params);
	}

	@Override
	protected void onPostExecute(Bundle bundle) {
		applyPreferences(bundle);
	}
	
	protected void applyPreferences(Bundle bundle) {
    	// onPostExecute already runs on the UI thread, so runOnUiThread runs the updater at once
    	// rather than queueing it.
    	activity.runOnUiThread(new PrefCheckboxUpdater(this, bundle));
	}
}
