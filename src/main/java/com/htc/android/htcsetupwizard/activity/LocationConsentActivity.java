package com.htc.android.htcsetupwizard.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;

import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.ScrollPolicy;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.LocationConsentData;

public class LocationConsentActivity extends BaseSetupListActivity implements android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnDismissListener, android.content.DialogInterface.OnKeyListener
{

    private byte dialogChoice;
    boolean locationDefault;
    boolean wifiScanDefault;
    private static int pendingNavId;
    private CheckBoxPreference allowLocationPref;
    private CheckBoxPreference allowWifiScanPref;

    public LocationConsentActivity()
    {
        locationDefault = true;
        wifiScanDefault = true;
    }

    public void onCreate(Bundle bundle)
    {
        initNavigationHelper(ScrollPolicy.ONCE);
        Log.i("OOBE_LocationConsentActivity", "onCreate");
        super.onCreate(bundle);
        initPreferences();
        restoreToggleStates();
    }

    public void onDestroy()
    {
        Log.i("OOBE_LocationConsentActivity", "onDestroy");
        removeDialog(101);
        super.onDestroy();
    }

    private void initPreferences()
    {
        int id_xml = R.xml.location_consent;
        if(ProjectConfig.isRegion3())
            id_xml = R.xml.location_consent_china;
        addPreferencesFromResource(id_xml);
        PreferenceScreen preferencescreen = getPreferenceScreen();
        int i = R.string.location_sharing_title;
        if(ProjectConfig.isRegion3())
            i = R.string.location_sharing_title_china;
        setHeaderText(i);
        setBackgroundTiles(R.drawable.setup_icon_intro_location, R.drawable.setup_tile);
        Preference preference = preferencescreen.findPreference("location_description");
        allowLocationPref = (CheckBoxPreference)preferencescreen.findPreference("allow_location");
        allowWifiScanPref = (CheckBoxPreference)preferencescreen.findPreference("allow_wifi_scan_always");
        int j = R.string.location_sharing_message;
        if(ProjectConfig.isRegion3())
            j = R.string.location_sharing_message_china;
        if(preference != null)
            preference.setTitle((new StringBuilder()).append(getString(j)).append("\n\n").append(getString(R.string.location_disable_message)));
        if(allowLocationPref != null)
        {
            if(ProjectConfig.isRegion3())
            {
                allowLocationPref.setTitle(Util.getLocalizedString(this, R.string.location_network_title_china));
                allowLocationPref.setSummary(Util.getLocalizedString(this, R.string.location_network_summary_china));
            } else
            {
                setLinkedTitle(allowLocationPref, R.string.google_location_sharing_agree, "location_details");
            }
            allowLocationPref.setChecked(locationDefault);
            allowLocationPref.setOnPreferenceChangeListener(new LocationConsentChangeListener(this));
        }
        if(allowWifiScanPref != null)
        {
            if(ProjectConfig.isRegion3())
            {
                allowWifiScanPref.setTitle(Util.getLocalizedString(this, R.string.location_wifi_scan_only_title));
                allowWifiScanPref.setSummary(Util.getLocalizedString(this, R.string.location_wifi_scan_only_summary_china));
            } else
            {
                allowWifiScanPref.setTitle(getText(R.string.google_wifi_scan_always_agree));
            }
            allowWifiScanPref.setChecked(wifiScanDefault);
            allowWifiScanPref.setOnPreferenceChangeListener(new LocationSecondaryChangeListener(this));
        }
        getListView().setDividerHeight(0);
    }

    private void restoreToggleStates()
    {
        LocationConsentData locationconsentutils2 = new LocationConsentData(this, launchByIcon && !launchedByR2G);
        if(locationconsentutils2 != null)
        {
            if(allowLocationPref != null)
                allowLocationPref.setChecked(locationconsentutils2.networkProviderEnabled);
            if(allowWifiScanPref != null)
                allowWifiScanPref.setChecked(locationconsentutils2.wifiScanAlwaysAllowed);
        }
    }

    void initialize()
    {
        dialogChoice = 0;
        showDialog(101);
    }

    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog = null;
        switch(i)
        {
        case 101: 
            dialog = (new com.htc.lib1.cc.widget.HtcAlertDialog.Builder(this)).setMessage(R.string.location_enable_warning_message).setTitle(R.string.location_enable_warning_title).setPositiveButton(R.string.yes, this).setNegativeButton(R.string.no, this).setOnKeyListener(this).create();
            dialog.setOnDismissListener(this);
            break;

        case 102: 
            dialog = (new com.htc.lib1.cc.widget.HtcAlertDialog.Builder(this)).setMessage(R.string.google_location_sharing_dialog_desc).setTitle(R.string.location_sharing_title).setNegativeButton(R.string.va_close, this).setOnKeyListener(this).create();
            break;

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    public void finish()
    {
        Log.i("OOBE_LocationConsentActivity", "finish");
        super.finish();
        boolean flag = false;
        if(allowLocationPref != null)
            flag = allowLocationPref.isChecked();
        boolean flag1 = false;
        if(allowWifiScanPref != null)
            flag1 = allowWifiScanPref.isChecked();
        LocationConsentSaver locationconsentsaver = new LocationConsentSaver(this, flag, flag1);
        (new Thread(locationconsentsaver)).start();
    }

    private void proceedTo(int i)
    {
        super.handleNavigationClick(i);
    }

    @Override
    protected void handleNavigationClick(int i)
    {
        if(i == R.id.suw_navbar_more && hasMoreNavigation())
        {
            super.handleNavigationClick(i);
        } else
        {
            pendingNavId = i;
            // Leaving with location off asks for confirmation first
            if(allowLocationPref != null && !allowLocationPref.isChecked())
                initialize();
            else
                proceedTo(pendingNavId);
        }
    }

    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        boolean flag;
        switch(i)
        {
        case 4:
            if(!getNavigable() && (!backKeyFinish || launchByIcon && !launchedByR2G))
                handleNavigationClick(R.id.back);
            flag = true;
            break;

        default:
            flag = super.onKeyDown(i, keyevent);
            break;
        }
        return flag;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        if(i == -1)
            dialogChoice = 1;
        else
        if(i == -2)
            dialogChoice = -1;
    }

    public void onDismiss(DialogInterface dialoginterface)
    {
        switch(dialogChoice)
        {
        default:
            Log.i("OOBE_LocationConsentActivity", "Dialog onDismiss()");
            break;

        case 1: // '\001'
            Log.i("OOBE_LocationConsentActivity", "Dialog onDismiss(): Yes");
            proceedTo(pendingNavId);
            break;

        case -1: 
            Log.i("OOBE_LocationConsentActivity", "Dialog onDismiss(): No");
            if(allowLocationPref != null)
                allowLocationPref.setChecked(true);
            break;
        }
    }

    public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        boolean flag;
        switch(i)
        {
        case 3:
        case 5:
        case 82:
        case 84:
            flag = true;
            break;

        default:
            flag = false;
            break;
        }
        return flag;
    }

    private void setLinkedTitle(CheckBoxPreference checkboxpreference, int i, String s)
    {
        CharSequence charsequence = getText(i);
        SpannableString spannablestring = new SpannableString(charsequence);
        Annotation aannotation[] = (Annotation[])spannablestring.getSpans(0, spannablestring.length(), Annotation.class);
        for(Annotation annotation1 : aannotation)
        {
            if(!"id".equals(annotation1.getKey()))
                continue;
            String s1 = annotation1.getValue();
            if(!s.equals(s1))
                continue;
            // Text before the annotation becomes the title, the annotated part a clickable summary
            int l = spannablestring.getSpanStart(annotation1);
            int i1 = spannablestring.getSpanEnd(annotation1);
            CharSequence charsequence1 = charsequence.subSequence(0, l);
            checkboxpreference.setTitle(charsequence.subSequence(0, TextUtils.getTrimmedLength(charsequence1)));
            CharSequence charsequence2 = charsequence.subSequence(l, i1);
            SpannableString spannablestring1 = new SpannableString(charsequence2);
            LocationConsentActivity$LinkSpan linkspan = new LocationConsentActivity$LinkSpan(this, s1);
            SpannableStringBuilder spannablestringbuilder = new SpannableStringBuilder(spannablestring1);
            spannablestringbuilder.setSpan(linkspan, 0, charsequence2.length(), spannablestring1.getSpanFlags(linkspan));
            spannablestringbuilder.setSpan(new StyleSpan(1), 0, charsequence2.length(), spannablestring1.getSpanFlags(linkspan));
            checkboxpreference.setSummary(spannablestringbuilder);
            return;
        }
        checkboxpreference.setTitle(charsequence);
    }
}
