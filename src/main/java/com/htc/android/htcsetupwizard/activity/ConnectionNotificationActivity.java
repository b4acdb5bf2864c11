/*
 * Sets up the connection notification page of the setup wizard, which has one checkbox backed by
 * the secure setting location_upload_allowed and three checkboxes backed by named long properties
 * in a property provider. When the page is created, the upload checkbox is read directly from
 * Settings.Secure. The other three are filled by a background load task, and restoreSettings can
 * later apply a Bundle of saved flags to them. On finish the upload choice is written back right
 * away, while the other three states go to PrefCheckboxSaver on a new thread. savePreference
 * stores each one as 1 or 0, updating the property if it exists and adding it if not.
 */
package com.htc.android.htcsetupwizard.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.widget.ListView;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.ScrollPolicy;
import com.htc.android.htcsetupwizard.utils.PropertyProviderHelper;

public class ConnectionNotificationActivity extends BaseSetupListActivity {

    private CheckBoxPreference improveUpdates;
    private CheckBoxPreference weatherUsing;
    private CheckBoxPreference calendarUsing;
    private CheckBoxPreference shuffleUsing;
    /**
     * Set to true just before the load task is built and passed into it; nothing in this class
     * resets it.
     */
    private boolean loadingProviderData;
    private final int enabledValue;
    private final int disabledValue;

    /**
     * These are the numbers savePreference stores for a checked (1) or unchecked (0) box.
     */
    public ConnectionNotificationActivity() {
        this.enabledValue = 1;
        this.disabledValue = 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.i("OOBE_ConnectionNotificationActivity", "onCreate");
        this.initNavigationHelper(ScrollPolicy.ALWAYS);
        super.onCreate(savedInstanceState);
        this.initialize();
    }

    private void initialize() {
        this.setHeaderText(R.string.connection_notification_title);
        // findPreference returns null for a key the XML lacks, which is why every later use of the
        // four checkbox fields checks for null first.
        this.addPreferencesFromResource(R.xml.connection_notification);
        final PreferenceScreen screen = this.getPreferenceScreen();
        this.improveUpdates = (CheckBoxPreference)screen.findPreference("improve_updates");
        this.weatherUsing = (CheckBoxPreference)screen.findPreference("weather_using");
        this.calendarUsing = (CheckBoxPreference)screen.findPreference("calendar_using");
        this.shuffleUsing = (CheckBoxPreference)screen.findPreference("suffle_using");
        final ListView listView = this.getListView();
        listView.setDivider((Drawable)null);
        if (this.improveUpdates != null) {
            // A missing setting counts as allowed. Example: null gives checked, "1" gives checked,
            // and any other string such as "0" gives unchecked.
            final String value = Settings.Secure.getString(this.getContentResolver(), "location_upload_allowed");
            Log.d("OOBE_ConnectionNotificationActivity", "uploadAllowed = " + value);
            if (value != null) {
                if (value.equals("1")) {
                    this.improveUpdates.setChecked(true);
                } else {
                    this.improveUpdates.setChecked(false);
                }
            }
            else {
                this.improveUpdates.setChecked(true);
            }
        }
        this.loadingProviderData = true;
        // The task gets this activity twice plus the loading flag and is started with execute and
        // no arguments, so the provider reads run apart from onCreate.
        final PrefCheckboxLoadTask task = new PrefCheckboxLoadTask(this, this, this.loadingProviderData);
        if (task != null) {
            Log.w("OOBE_ConnectionNotificationActivity", "get provider data when activity create");
            task.execute(new Void[0]);
        }
        else {
            Log.w("OOBE_ConnectionNotificationActivity", "mgetProviderDataTask is null");
        }
    }

    /**
     * Each key counts as enabled only when it equals "true", so any other non-null string unchecks
     * the box. A missing key or a missing checkbox leaves the box untouched. Example:
     * weather_enable is "false" while the weather box is checked, so the box is unchecked, changed
     * becomes true and onContentChanged runs once at the end.
     */
    public void restoreSettings(final Bundle bundle) {
        boolean changed = false;
        final String weatherValue = bundle.getString("weather_enable");
        final String calendarValue = bundle.getString("calendar_enable");
        final String shuffleValue = bundle.getString("suffle_enable");
        if (weatherValue != null && this.weatherUsing != null) {
            final boolean weatherChecked = weatherValue.equals("true");
            if (this.weatherUsing.isChecked() != weatherChecked) {
                this.weatherUsing.setChecked(weatherChecked);
                changed = true;
            }
        }
        if (calendarValue != null && this.calendarUsing != null) {
            final boolean calendarChecked = calendarValue.equals("true");
            if (this.calendarUsing.isChecked() != calendarChecked) {
                this.calendarUsing.setChecked(calendarChecked);
                changed = true;
            }
        }
        if (shuffleValue != null && this.shuffleUsing != null) {
            final boolean shuffleChecked = shuffleValue.equals("true");
            if (this.shuffleUsing.isChecked() != shuffleChecked) {
                this.shuffleUsing.setChecked(shuffleChecked);
                changed = true;
            }
        }
        if (changed) {
            this.onContentChanged();
        }
    }

    @Override
    public void finish() {
        Log.i("OOBE_ConnectionNotificationActivity", "finish");
        // The upload setting is written synchronously as "1" or "0" before super.finish.
        if (this.improveUpdates != null) {
            if (this.improveUpdates.isChecked()) {
                Settings.Secure.putString(this.getContentResolver(), "location_upload_allowed", "1");
            }
            else {
                Settings.Secure.putString(this.getContentResolver(), "location_upload_allowed", "0");
            }
        }
        // All three boxes must exist. If any one is missing, none of the three states is saved.
        if (this.weatherUsing != null && this.calendarUsing != null && this.shuffleUsing != null) {
            // The checked states are read on the UI thread and handed to the saver as plain
            // booleans, so the provider writes do not hold up finish.
            new Thread(new PrefCheckboxSaver(this, this.weatherUsing.isChecked(), this.calendarUsing.isChecked(), this.shuffleUsing.isChecked())).start();
        }
        else {
            Log.w("OOBE_ConnectionNotificationActivity", "one of preference check box is null");
        }
        super.finish();
    }

    /**
     * Example: enabled is false and name has no property yet, so value is 0, setLongProperty adds
     * it and a warning is logged. If the property exists, updateLongProperty overwrites it
     * instead.
     */
    void savePreference(final boolean enabled, final String name) {
        int value;
        if (enabled) {
            value = enabledValue;
        }
        else {
            value = disabledValue;
        }
        if (PropertyProviderHelper.hasProperty(this, name)) {
            PropertyProviderHelper.updateLongProperty(this, name, value);
        }
        else {
            PropertyProviderHelper.setLongProperty(this, name, value);
            Log.w("OOBE_ConnectionNotificationActivity", "add new property name to provider for " + name);
        }
    }
}
