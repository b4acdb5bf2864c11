/*
 * Presents the location consent step of setup as a preference list with two checkboxes, one for
 * location and one for always-on Wi-Fi scanning, whose texts change when ProjectConfig.isRegion3()
 * holds. onCreate builds the preferences with their defaults and then overwrites them with the
 * stored values from LocationConsentData. Leaving through navigation with location unchecked opens
 * a confirmation dialog. The button recorded in onClick is acted on in onDismiss, which either
 * continues to the remembered destination or re-checks location. finish hands the final checkbox
 * states to a LocationConsentSaver running on a new thread.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.ScrollPolicy;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.LocationConsentData;

public class LocationConsentActivity extends BaseSetupListActivity implements android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnDismissListener, android.content.DialogInterface.OnKeyListener
{

    /**
     * Last answer to the warning dialog: 0 for none, 1 for Yes, -1 for No; onDismiss reads it.
     */
    private byte dialogChoice;
    boolean locationDefault;
    boolean wifiScanDefault;
    /**
     * Destination id remembered while the warning dialog is open, so the Yes path can continue to
     * it. It is static, so every instance of the activity shares it.
     */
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
        // Configured before super.onCreate; the preferences are built next, and only after that
        // are the stored states applied over the defaults.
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
        // Region 3 swaps in its own XML, header, message and checkbox texts. Each preference
        // lookup below is null-checked, so a key missing from the chosen XML is simply skipped.
        int id_xml = R.xml.location_consent;
        if(ProjectConfig.isRegion3())
            id_xml = R.xml.location_consent_china;
        addPreferencesFromResource(id_xml);
        PreferenceScreen screen = getPreferenceScreen();
        int titleId = R.string.location_sharing_title;
        if(ProjectConfig.isRegion3())
            titleId = R.string.location_sharing_title_china;
        setHeaderText(titleId);
        setBackgroundTiles(R.drawable.setup_icon_intro_location, R.drawable.setup_tile);
        Preference preference = screen.findPreference("location_description");
        allowLocationPref = (CheckBoxPreference)screen.findPreference("allow_location");
        allowWifiScanPref = (CheckBoxPreference)screen.findPreference("allow_wifi_scan_always");
        int messageId = R.string.location_sharing_message;
        if(ProjectConfig.isRegion3())
            messageId = R.string.location_sharing_message_china;
        if(preference != null)
            preference.setTitle((new StringBuilder()).append(getString(messageId)).append("\n\n").append(getString(R.string.location_disable_message)));
        if(allowLocationPref != null)
        {
            if(ProjectConfig.isRegion3())
            {
                allowLocationPref.setTitle(Util.getLocalizedString(this, R.string.location_network_title_china));
                allowLocationPref.setSummary(Util.getLocalizedString(this, R.string.location_network_summary_china));
            } else
            {
                // Outside region 3 the title is split so that the part annotated
                // "location_details" becomes a tappable summary that opens dialog 102.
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
        // The flag passed is true only when the activity was launched from the icon and not by
        // R2G. The loaded values replace the defaults set in initPreferences.
        LocationConsentData consentData = new LocationConsentData(this, launchByIcon && !launchedByR2G);
        if(consentData != null)
        {
            if(allowLocationPref != null)
                allowLocationPref.setChecked(consentData.networkProviderEnabled);
            if(allowWifiScanPref != null)
                allowWifiScanPref.setChecked(consentData.wifiScanAlwaysAllowed);
        }
    }

    void showLocationOffWarning()
    {
        // Resets the choice so that dismissing without pressing a button, for example with Back,
        // does nothing in onDismiss instead of replaying an earlier answer.
        dialogChoice = 0;
        showDialog(101);
    }

    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch(id)
        {
        case 101: 
            // The dismiss listener moves the outcome to onDismiss, so the action runs after the
            // dialog has closed. Dialog 102 has no such listener, so its Close button only records
            // -1 and nothing follows.
            dialog = (new com.htc.lib1.cc.widget.HtcAlertDialog.Builder(this)).setMessage(R.string.location_enable_warning_message).setTitle(R.string.location_enable_warning_title).setPositiveButton(R.string.yes, this).setNegativeButton(R.string.no, this).setOnKeyListener(this).create();
            dialog.setOnDismissListener(this);
            break;

        case 102: 
            dialog = (new com.htc.lib1.cc.widget.HtcAlertDialog.Builder(this)).setMessage(R.string.google_location_sharing_dialog_desc).setTitle(R.string.location_sharing_title).setNegativeButton(R.string.va_close, this).setOnKeyListener(this).create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    public void finish()
    {
        Log.i("OOBE_LocationConsentActivity", "finish");
        // super.finish runs first. The checkbox states are read afterwards, each defaulting to
        // false when its preference is missing, and are saved off the main thread.
        super.finish();
        boolean locationAllowed = false;
        if(allowLocationPref != null)
            locationAllowed = allowLocationPref.isChecked();
        boolean wifiScanAllowed = false;
        if(allowWifiScanPref != null)
            wifiScanAllowed = allowWifiScanPref.isChecked();
        LocationConsentSaver saver = new LocationConsentSaver(this, locationAllowed, wifiScanAllowed);
        (new Thread(saver)).start();
    }

    private void proceedTo(int button)
    {
        super.handleNavigationClick(button);
    }

    @Override
    protected void handleNavigationClick(int button)
    {
        // While hasMoreNavigation() holds, the "more" button passes straight through. Otherwise it
        // is treated like any other button and goes through the location check.
        if(button == R.id.suw_navbar_more && hasMoreNavigation())
        {
            super.handleNavigationClick(button);
        } else
        {
            pendingNavId = button;
            // Leaving with location off asks for confirmation first
            if(allowLocationPref != null && !allowLocationPref.isChecked())
                showLocationOffWarning();
            else
                proceedTo(pendingNavId);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled;
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // Back is always consumed. It is routed to back navigation, and so to the location
            // check, only when the screen is not navigable and either back-key finishing is off or
            // the activity was launched by icon and not by R2G.
            if(!getNavigable() && (!backKeyFinish || launchByIcon && !launchedByR2G))
                handleNavigationClick(R.id.back);
            handled = true;
            break;

        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Only records the choice; the action waits for onDismiss. Any other button leaves
        // dialogChoice unchanged.
        if(which == DialogInterface.BUTTON_POSITIVE)
            dialogChoice = 1;
        else
        if(which == DialogInterface.BUTTON_NEGATIVE)
            dialogChoice = -1;
    }

    public void onDismiss(DialogInterface dialog)
    {
        switch(dialogChoice)
        {
        default:
            Log.i("OOBE_LocationConsentActivity", "Dialog onDismiss()");
            break;

        case 1:
            Log.i("OOBE_LocationConsentActivity", "Dialog onDismiss(): Yes");
            proceedTo(pendingNavId);
            break;

        // Answering No re-checks location and does not navigate, so the user stays on this step.
        case -1: 
            Log.i("OOBE_LocationConsentActivity", "Dialog onDismiss(): No");
            if(allowLocationPref != null)
                allowLocationPref.setChecked(true);
            break;
        }
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        boolean handled;
        switch(keyCode)
        {
        // Consumes these four keys while either dialog is showing. Other keys, including Back, get
        // default handling, so Back cancels the warning dialog and onDismiss then sees choice 0.
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SEARCH:
            handled = true;
            break;

        default:
            handled = false;
            break;
        }
        return handled;
    }

    private void setLinkedTitle(CheckBoxPreference pref, int textId, String linkId)
    {
        CharSequence text = getText(textId);
        SpannableString spannable = new SpannableString(text);
        // Looks for an Annotation whose key is "id" and whose value equals linkId, and the first
        // match returns. For example, "Use location. <annotation
        // id="location_details">Details</annotation>" gives the title "Use location." and the bold
        // summary "Details".
        Annotation annotations[] = spannable.getSpans(0, spannable.length(), Annotation.class);
        for(Annotation annotation : annotations)
        {
            if(!"id".equals(annotation.getKey()))
                continue;
            String url = annotation.getValue();
            if(!linkId.equals(url))
                continue;
            // Text before the annotation becomes the title, the annotated part a clickable summary
            int start = spannable.getSpanStart(annotation);
            int end = spannable.getSpanEnd(annotation);
            CharSequence title = text.subSequence(0, start);
            // The title ends at the trimmed length of the text before the link, which drops
            // trailing whitespace such as the space before "Details".
            pref.setTitle(text.subSequence(0, TextUtils.getTrimmedLength(title)));
            CharSequence linkText = text.subSequence(start, end);
            SpannableString linkSpannable = new SpannableString(linkText);
            LinkSpan span = new LinkSpan(this, url);
            SpannableStringBuilder summary = new SpannableStringBuilder(linkSpannable);
            summary.setSpan(span, 0, linkText.length(), linkSpannable.getSpanFlags(span));
            summary.setSpan(new StyleSpan(Typeface.BOLD), 0, linkText.length(), linkSpannable.getSpanFlags(span));
            pref.setSummary(summary);
            return;
        }
        // Without a matching annotation, the whole text becomes the title and no summary is set.
        pref.setTitle(text);
    }

    /**
     * Clickable span for the summary link. It is drawn without an underline, and for the url
     * "location_details" it opens the explanation dialog 102.
     */
    static class LinkSpan extends URLSpan
    {

        final LocationConsentActivity activity;

        public LinkSpan(LocationConsentActivity activity, String url)
        {
            super(url);
            this.activity = activity;
        }

        public void updateDrawState(TextPaint drawState)
        {
            super.updateDrawState(drawState);
            drawState.setUnderlineText(false);
        }

        public void onClick(View view)
        {
            if(view.getContext() != null)
            {
                String url = getURL();
                if("location_details".equals(url))
                    activity.showDialog(102);
            }
            // Cancels any click or long-press events still queued on the view once the link has
            // handled the tap.
            view.cancelPendingInputEvents();
        }
    }
}
