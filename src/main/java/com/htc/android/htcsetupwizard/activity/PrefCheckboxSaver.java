/*
 * Writes the three checkbox states back with one savePreference call per key. It uses the same key
 * strings that PrefCheckboxLoadTask reads, including "suffle_enable", so saved values are found
 * again on load.
 */
package com.htc.android.htcsetupwizard.activity;

class PrefCheckboxSaver implements Runnable {
	final ConnectionNotificationActivity activity;
	private boolean weatherEnable;
	private boolean calendarEnable;
	private boolean shuffleEnable;
	
	public PrefCheckboxSaver(ConnectionNotificationActivity activity,
			boolean weatherEnable, boolean calendarEnable, boolean shuffleEnable) {
		this.activity = activity;
		this.weatherEnable = weatherEnable;
		this.calendarEnable = calendarEnable;
		this.shuffleEnable = shuffleEnable;
	}

	public void run() {
		activity.savePreference(weatherEnable, "weather_enable");
		activity.savePreference(calendarEnable, "calendar_enable");
		activity.savePreference(shuffleEnable, "suffle_enable");
	}	
}
