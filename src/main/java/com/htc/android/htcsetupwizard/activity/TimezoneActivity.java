/*
 * Shows the setup screen for time zone, time and date as three preference rows whose summaries
 * updateSummaries rebuilds from the current clock and zone. Clicking the date or time row opens a
 * picker dialog wired to the listener fields. Clicking the zone row starts the Settings zone
 * picker with request code 2. onActivityResult applies the chosen zone through AlarmManager,
 * writes the oobe_set_current_time setting and refreshes the rows. A receiver registered in
 * onResume and removed in onPause listens for clock ticks and for time and zone changes, and
 * pressing Next first fills in the 12/24-hour setting when it is unset.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimezoneActivity extends BaseSetupListActivity{
    /**
     * Set in onCreate once the XML is inflated; the update methods find their rows through it and
     * do nothing while it is still null.
     */
    private PreferenceScreen preferenceScreen;
	/**
	 * The three row fields start null and are filled lazily by the update methods from the keys
	 * select_date, select_city and select_time; onPreferenceTreeClick compares clicks against
	 * them, so a key missing from the XML leaves its row inert.
	 */
	private Preference datePreference;
	private Preference cityPreference;
	private Preference timePreference;
    /**
     * Each listener and the receiver are built with this activity; the receiver is registered only
     * between onResume and onPause.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new TimezoneDateSetListener(this);
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimezoneTimeSetListener(this);
	private BroadcastReceiver timeTickReceiver = new TimezoneTimeChangeReceiver(this);
	
    
    /**
     * Returns the system date format pattern used for the date summary; when the setting is empty
     * it stores the default pattern "EE, MMM d, yyyy" and returns that, so later reads find it
     * set.
     */
    private String initialize() {
        String format = Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(format)) {
            format = "EE, MMM d, yyyy";
            Settings.System.putString(getContentResolver(),
                    Settings.System.DATE_FORMAT, format);
        }
        return format;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("OOBE_TimezoneActivity", "onCreate");
		super.onCreate(savedInstanceState);
        // Only when the inherited launchByIcon flag is false and the region 3 check passes, an
        // empty or plain GMT zone ID is replaced by Asia/Shanghai before the rows are built, so
        // the first summary already shows that zone.
        if(!launchByIcon && ProjectConfig.isRegion3()) {
            String timeZoneId = getCurrentTimeZone().getID();
			if(TextUtils.isEmpty(timeZoneId) || "GMT".equals(timeZoneId)){
				timeZoneId = "Asia/Shanghai";
				Log.d("OOBE_TimezoneActivity", "CHS lang, set Time zone ID: " + timeZoneId);
				setTimeZoneId(timeZoneId);
			}
        }

        // The screen must be inflated and stored before initPreferences, because the update
        // methods find their rows through preferenceScreen.
        addPreferencesFromResource(R.xml.timezone_selector);
        preferenceScreen = getPreferenceScreen();
        initHeader();
		initPreferences();
	}
	
	private void initHeader() {
		setTitleText(R.string.timezone_title);
		setHeaderIcon(R.drawable.setup_icon_intro_time_date, R.drawable.setup_tile);
		getListView().setDividerHeight(0);
	}
	
	private void initPreferences() {
        updateSummaries();
	}
	
	@Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        Log.i("OOBE_TimezoneActivity", "onPreferenceTreeClick preference:" + preference);
        super.onPreferenceTreeClick(preferenceScreen, preference);
        DatePickerDialog datePickerDialog;
        TimePickerDialog timePickerDialog;
        // A fresh calendar seeds both pickers with the current date or time in the default zone.
        Calendar c = new GregorianCalendar();
        if (preference.equals(datePreference)) {
            datePickerDialog = new DatePickerDialog(this, dateSetListener,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            // hideSystemBars is applied before show, so the dialog appears without system bars
            // from the start.
            com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(datePickerDialog);
            datePickerDialog.show();
        }else if (preference.equals(cityPreference)) {
            launchZonePicker();
        } else if(preference.equals(timePreference)) {
            // The time picker follows the device's 12/24-hour preference through is24HourFormat.
            timePickerDialog = new TimePickerDialog(this,timeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
            com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(timePickerDialog);
            timePickerDialog.show();
        }
        // Returns false after handling, so the click is not reported as consumed.
        return false;
    }

    /**
     * Starts the Settings zone picker; request code 2 is the one onActivityResult reads the
     * key_time_zone_id extra for.
     */
    private void launchZonePicker() {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.ZonePickerEx");
        startActivityForResult(intent, 2);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The date and time branches run only on success, and data must then be
		// non-null.
		if(RESULT_OK == resultCode) {
	        switch (requestCode) {
	        // Request 3 carries a 1-based month: SELECTED_MONTH 3 becomes Calendar.MONTH 2, which
	        // is March. Missing extras fall back to year 2000, month 1 and day 1. The time of day
	        // is kept; only the date fields change.
	        case 3:
	            int _year = data.getIntExtra("SELECTED_YEAR", 2000);
	            int _month = data.getIntExtra("SELECTED_MONTH", 1);
	            int _day = data.getIntExtra("SELECTED_DAY", 1);
	            final Calendar _cal = Calendar.getInstance();
	            _cal.set(Calendar.YEAR, _year);
	            _cal.set(Calendar.MONTH, _month - 1);
	            _cal.set(Calendar.DAY_OF_MONTH, _day);
	            long newTime = _cal.getTimeInMillis();
	            // The clock is set only while the value in seconds stays below Integer.MAX_VALUE,
	            // so it still fits a signed 32-bit seconds count; larger times leave the clock
	            // unchanged.
	            if ((newTime / 1000L) < Integer.MAX_VALUE) {
	                SystemClock.setCurrentTimeMillis(newTime);
	            }
	            break;
	        case 4:
	            // Request 4 replaces only hour and minute on today's date; seconds and
	            // milliseconds keep their current values.
	            int _hour = data.getIntExtra("SELECTED_HOUR", 0);
	            int _min = data.getIntExtra("SELECTED_MIN", 0);
	            final Calendar _cal1 = Calendar.getInstance();
	            _cal1.set(Calendar.HOUR_OF_DAY, _hour  );
                _cal1.set(Calendar.MINUTE, _min);
	            long time = _cal1.getTimeInMillis();
                if ((time / 1000L) < Integer.MAX_VALUE) {
                    SystemClock.setCurrentTimeMillis(time);
                }
	        }
		}
		// The zone result is handled whatever the result code, but a null intent returns early and
		// skips the setting write and the refresh below.
		if(2 == requestCode) {
		    if(data == null) {
		        return;
		    }
			// A missing extra yields a null ID, which is passed on to setTimeZoneId as it is.
			String timeZoneId = data.getStringExtra("key_time_zone_id");
			Log.d("OOBE_TimezoneActivity", "Time zone ID: " +  timeZoneId);
			setTimeZoneId(timeZoneId);
		}
        // Every path that gets here, including non-OK results, records oobe_set_current_time as 1
        // and redraws the three summaries.
        Settings.System.putInt(getContentResolver(), "oobe_set_current_time", 1);
        updateSummaries();
	}
	
	/**
	 * Changes the system zone through AlarmManager, which broadcasts ACTION_TIMEZONE_CHANGED, one
	 * of the actions the receiver registered in onResume listens for.
	 */
	private void setTimeZoneId(String timeZoneId) {
		final AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if(null != alarm) {
	        Log.i("OOBE_TimezoneActivity", "Set Time Zone Id : \"" + timeZoneId  + "\"");
	        alarm.setTimeZone(timeZoneId);
		}else{
			Log.e("OOBE_TimezoneActivity", "Get Alarm manager service failed!");
		}	
	}
	
	private void updateCityPreference() {
		// The row is looked up once and then reused; the title is reset on each call and the
		// summary shows the current GMT offset.
		if (null == cityPreference && null != preferenceScreen) {
			cityPreference = preferenceScreen.findPreference("select_city");
		}
		if (null != cityPreference) {
			cityPreference.setTitle(R.string.timezone_title_set_timezone); 
			cityPreference.setSummary(getTimeZoneSummary());	        
		}
	}
	
	private void updateTimePreference() {
		if (null == timePreference && null != preferenceScreen) {
			timePreference = preferenceScreen.findPreference("select_time");
		}
	    if (null != timePreference) {
	    	Calendar cal = Calendar.getInstance();
	        Date date = cal.getTime();
	        timePreference.setTitle(R.string.timezone_title_set_time);
			// The summary uses the user's 12/24-hour time format, so the same instant shows as
			// 14:05 or 2:05 PM.
			timePreference.setSummary((DateFormat.getTimeFormat(this)).format(date));
	    }
	}
	
	private void updateDatePreference() {
		if (null == datePreference && null != preferenceScreen) {
			datePreference = preferenceScreen.findPreference("select_date");
		}
		if(null != datePreference) {
			Calendar cal = Calendar.getInstance();
			Date date = cal.getTime();
	        datePreference.setTitle(R.string.timezone_title_set_date);
			// The date summary uses the pattern from initialize, which writes a default pattern to
			// system settings if none is stored.
			datePreference.setSummary(DateFormat.format(initialize(),date).toString());
		}
	}
	
	/**
	 * Package-visible, so helper classes in this package can call it; each call reads the clock
	 * and zone again.
	 */
	final void updateSummaries() {
        // Update time zone, time and date
		updateCityPreference();
		updateTimePreference();
		updateDatePreference();
	}
	
	/**
	 * Returns the zone of a new default Calendar, which is the process's default time zone.
	 */
	private TimeZone getCurrentTimeZone() {
		TimeZone timeZone;
		Calendar calendar = Calendar.getInstance();
		timeZone = calendar.getTimeZone();
		return timeZone;
	}
    
    private String getTimeZoneSummary() {
        TimeZone zone = getCurrentTimeZone();
        Log.d("OOBE_TimezoneActivity", "TimeZone ID = " + zone.getID());
        
        // Daylight saving counts only when it is in effect now: a raw offset of -5:00 with 1:00 of
        // savings in summer gives -4:00, printed as GMT -04:00.
        boolean dayLight = zone.inDaylightTime(new Date());
        int offset = zone.getRawOffset();
        if (dayLight) {
        	offset += zone.getDSTSavings();
        }
        StringBuilder sb = new StringBuilder();
        char GMT[] = formatGmtOffset(offset);
        sb.append(GMT);
        return sb.toString();
    }
    
    // Formats a standard TimeZone offset.
    private char[] formatGmtOffset(int offset) {
        char sign = '+';
        // Milliseconds become whole minutes and are split into sign, hours and minutes: 19800000
        // gives 330 minutes, hence GMT +05:30, and -18000000 gives GMT -05:00. The result is
        // always ten characters, with two digits for hours.
        int diff = offset/1000/60;
        if (diff < 0) {
            sign = '-';
            diff = -diff;
        }

        int minutes = diff%60;
        int hours = diff/60;
        char buf[] = new char[10];
    	buf[0]='G';
    	buf[1]='M';
    	buf[2]='T';
    	buf[3]=' ';
        buf[4]=sign;
        buf[5]=(char) ((hours / 10) + '0');
        buf[6]=(char) ((hours % 10) + '0');
        buf[7]=':';
        buf[8]=(char) ((minutes / 10) + '0');
        buf[9]=(char) ((minutes % 10) + '0');
        return buf;
    }
    
    /**
     * Runs only when TIME_12_24 is unset and derives it from the locale's long time pattern. A
     * pattern containing 'H', such as HH:mm:ss z, stores 24, while one with h, such as h:mm:ss a
     * z, stores 12. A format that is not a SimpleDateFormat also stores 12.
     */
    private void initTimeFormat() {
        String timeFormat = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
        if (timeFormat == null) {
            java.text.DateFormat shortTimeFormat = java.text.DateFormat.getTimeInstance(
                    java.text.DateFormat.LONG, getResources().getConfiguration().locale);
            if (shortTimeFormat instanceof SimpleDateFormat) {
                SimpleDateFormat shortTimeFormat_gb = (SimpleDateFormat) shortTimeFormat;
                if(shortTimeFormat_gb.toPattern().indexOf('H') >= 0)
                    timeFormat = "24";
                else
                    timeFormat = "12";
            }
            else {
                //assume "12"
                timeFormat = "12";
            }
            Settings.System.putString(getContentResolver(), Settings.System.TIME_12_24, timeFormat);
        }
    };
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("OOBE_TimezoneActivity", "onResume");
		// Register for time ticks and other reasons for time change
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeTickReceiver, filter, null, null);
        // Summaries are refreshed on resume because the clock or zone may have changed while the
        // screen was hidden.
        updateSummaries();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("OOBE_TimezoneActivity", "onPause");
		unregisterReceiver(timeTickReceiver);
	}

	@Override
	public void handleNavigationClick(int btnId) {
		switch (btnId) {
		case R.id.next:
		    // Next makes sure the 12/24-hour setting exists before the base class moves on; other
		    // buttons go straight to the base handling.
		    initTimeFormat();
			super.handleNavigationClick(btnId);
			break;
		default:
			super.handleNavigationClick(btnId);
			break;
		}	
	}

}
