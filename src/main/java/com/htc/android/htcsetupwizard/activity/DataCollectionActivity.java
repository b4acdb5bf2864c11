/*
 * Builds a preference-list setup page whose content comes from intent extras. It can show a terms
 * section (showTellHtc), a Blinkfeed section with precise-location and usage-data checkboxes, both
 * sections, or none, in which case it finishes at once. onCreate reads the extras, picks the
 * layout path and scroll policy, then initialize inflates data_collection and removes what is not
 * shown. When showBlinkfeed is set, syncCheckBoxes then sets the checkboxes from intent defaults
 * or from stored settings. A confirmation dialog with a checkbox applies the user's choice through
 * TellHtcUtils when Save is pressed. finish starts a background SaveSettingsRunnable, and on the
 * device-name page it writes a changed name as the Bluetooth name.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.PhoneCapabilities;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.ScrollPolicy;
import com.htc.android.htcsetupwizard.TellHtcUtils;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.preference.HtcDescEmbeddedLinkPreference;
import com.htc.android.htcsetupwizard.preference.HtcEditTextPreference;
import com.htc.android.htcsetupwizard.utils.AccessibilityTextView;
import com.htc.android.htcsetupwizard.utils.BlinkfeedSettings;
import com.htc.android.htcsetupwizard.utils.BlinkfeedSettingsUtil;
import com.htc.lib.debug.DebugConfig;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;

/**
 * The dialog listener interfaces serve the confirmation dialog: button clicks in onClick, key
 * filtering in onKey and checkbox setup in onShow.
 */
public class DataCollectionActivity extends BaseSetupListActivity implements DialogInterface.OnClickListener,
        DialogInterface.OnKeyListener, DialogInterface.OnShowListener {
    private static final String LOG_TAG = "OOBE_" + DataCollectionActivity.class.getSimpleName();

    private static final String EXTRA_EDIT_STRING = "EditString";
    private static final String PREF_OOBE = "OOBE";
    private static final String DEVICE_NAME_KEY = "device_name";
    private static final String BLINKFEED_PREF_KEY = "blinkfeed_legal";
    private static final String PRECISE_LOCATION_PREF_KEY = "precise_location";
    private static final String USAGE_DATA_PREF_KEY = "usage_data";
    private static final String KEY_HAS_BLINKFEED_RUN = "BlinkfeedHasRun";
    private static final String TELL_HTC_FRAME_KEY = "tell_htc_frame";
    private static final String TELL_HTC_LEARN_MORE_KEY = "tell_htc_learn_more";
    private static final String TELL_HTC_ENG_KEY = "tell_htc_engineering_rom";
    private static final String KEY_BLINKFEED_DESC = "blinkfeed_desc";

    /**
     * onCreateDialog builds the confirmation dialog for this id; other ids go to the base class.
     */
    public static final int DIALOG_TELLHTC_CHECK = 100;
    boolean showTellHtc = true;
    boolean showBlinkfeed = true;
    /**
     * Used as the dialog checkbox state when no stored value exists and the build is not an
     * engineering ROM; the intent extra defaults to true.
     */
    boolean isDefaultTellHtcChecked;
    /**
     * Both start true and are applied in initialize; syncCheckBoxes then overwrites them when
     * showBlinkfeed is set.
     */
    boolean preciseLocationChecked = true;
    boolean usageDataChecked = true;
    /**
     * -1 when the extra is missing. syncCheckBoxes treats only 1 as checked, so -1 and 0 both mean
     * unchecked.
     */
    private int defaultPreciseLocation;
    private int defaultUsageData;

    CheckBoxPreference preciseLocationPref;
    CheckBoxPreference usageDataPref;
    /**
     * Only tracked when showTellHtc is false. It is restored from saved state on recreation and
     * otherwise seeded by getDefaultDeviceName.
     */
    String deviceName;
    /**
     * Records the last navigation button pressed; onKeyDown sets it to 0 for Back.
     */
    int pendingButtonId;
    /**
     * Set only in getDefaultDeviceName. After a restore from saved state it stays null, so finish
     * then treats any non-empty name as changed.
     */
    private String originalDeviceName;
    private HtcEditTextPreference deviceNamePref;
    private HtcDescEmbeddedLinkPreference blinkfeedLegalPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read first, because the scroll policy, the layout path and the sections
        // shown all depend on them.
        Intent intent = getIntent();
        if (intent != null) {
            showTellHtc = intent.getBooleanExtra("ShowTellHtc", true);
            isDefaultTellHtcChecked = intent.getBooleanExtra("IsDefaultTellHtcChecked", true);
            showBlinkfeed = intent.getBooleanExtra("ShowBlinkfeed", true);
            defaultPreciseLocation = intent.getIntExtra("defaultPreciseLocation", -1);
            defaultUsageData = intent.getIntExtra("defaultUsageData", -1);
            Log.i(LOG_TAG, Util.concat(
                    "mShowTellHtc = ", showTellHtc, 
                    ", mIsDefaultTellHTCChecked  = ", isDefaultTellHtcChecked, 
                    ", mShowBlinkfeed = ", showBlinkfeed, 
                    ", mDefaultPreciseLocation = ", defaultPreciseLocation, 
                    ", mDefaultUsageData = ", defaultUsageData));
        }

        // Scroll policy is ONCE only when both sections show; otherwise it is ALWAYS.
        initNavigationHelper(showTellHtc && showBlinkfeed ? ScrollPolicy.ONCE : ScrollPolicy.ALWAYS);

        Log.i(LOG_TAG, "onCreate");
        // With showTellHtc the base class initLayout path is used instead of super.onCreate.
        if (showTellHtc) {
            super.initLayout(savedInstanceState, true);
        } else {
            super.onCreate(savedInstanceState);
        }
        if (ProjectConfig.isCustomer13) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (!showTellHtc) {
            if (savedInstanceState != null) {
                // Falls back to the current deviceName, which is still null here, if the key is
                // absent.
                deviceName = savedInstanceState.getString(EXTRA_EDIT_STRING, deviceName);
            } else {
                deviceName = getDefaultDeviceName();
            }
        }
        initialize();
        // When both flags are false, initialize has already finished the activity and this check
        // also skips syncCheckBoxes.
        if (showBlinkfeed) {
            syncCheckBoxes();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(LOG_TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Saves the name only on the device-name page, to match the restore branch in onCreate.
        if (!showTellHtc) {
            if (outState != null) {
                outState.putString(EXTRA_EDIT_STRING, deviceName);
            } else {
                Log.d(LOG_TAG, "outState null");
            }
        }
    }

    private void initialize() {
        // When both sections show, the terms header and tiles win over the Blinkfeed ones.
        if (showTellHtc) {
            setHeaderText(R.string.terms_of_use_title);
            setBackgroundTiles(R.drawable.setup_icon_intro_terms, R.drawable.setup_tile);
        } else if (showBlinkfeed) {
            setHeaderText(R.string.blinkfeed_title);
            setBackgroundTiles(R.drawable.setup_icon_intro_sense_home, R.drawable.setup_tile);
        } else {
            // neither Tell HTC nor Blinkfeed to show: finish right away
            Intent intent = getIntent();
            if (intent != null) {
                // RESULT_BACK_KEY is returned when GoToNextStep is false, and no result is set
                // without an intent. super.finish() skips this class's finish, so no settings are
                // saved and no name is written.
                setResult(intent.getBooleanExtra("GoToNextStep", true) ? RESULT_OK : HTCSetupWizardConstants.RESULT_BACK_KEY);
            }
            super.finish();
            return;
        }

        if (ProjectConfig.isCustomer13) {
            setMiddleButton(R.string.emergency_dial, this);
        }

        // The full screen is inflated and then trimmed. Each lookup may return null, so every
        // removal and setup step checks for null first.
        addPreferencesFromResource(R.xml.data_collection);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        HtcDescEmbeddedLinkPreference tellHtcFtuePref =
                (HtcDescEmbeddedLinkPreference) preferenceScreen.findPreference(TELL_HTC_FRAME_KEY);
        HtcDescEmbeddedLinkPreference tellHtcLearnMorePref =
                (HtcDescEmbeddedLinkPreference) preferenceScreen.findPreference(TELL_HTC_LEARN_MORE_KEY);
        HtcDescPreference tellHtcEng = (HtcDescPreference) preferenceScreen.findPreference(TELL_HTC_ENG_KEY);

        // Only the title of the learn-more entry changes in this region.
        if (tellHtcLearnMorePref != null && ProjectConfig.isRegion3()) {
            tellHtcLearnMorePref.setTitle(R.string.tell_htc_learn_more_desc_china);
        }

        if (!showTellHtc) {
            removeIfPresent(preferenceScreen, tellHtcFtuePref);
            removeIfPresent(preferenceScreen, tellHtcLearnMorePref);
            removeIfPresent(preferenceScreen, tellHtcEng);
        } else {
            if (tellHtcFtuePref != null) {
                tellHtcFtuePref.setDescriptionStyled(0, R.string.terms_of_use_subtitle, true);
                if (PhoneCapabilities.isDeviceType2()) {
                    tellHtcFtuePref.setTitle(R.string.tell_htc_desc_tablet);
                }
                tellHtcFtuePref.setLinkListener(new PrivacyPolicyClickListener(this));
            }

            if (tellHtcLearnMorePref != null) {
                tellHtcLearnMorePref.setLinkListener(new UsageDataClickListener(this));
            }

            // The note stays, in red, only when isEngineeringRom is true; otherwise it is removed.
            if (tellHtcEng != null) {
                if (TellHtcUtils.isEngineeringRom()) {
                    tellHtcEng.setTitleColor(getColor(R.color.red));
                } else {
                    preferenceScreen.removePreference(tellHtcEng);
                }
            }
        }

        // The device-name field is kept only without showTellHtc. Its watcher is attached and it
        // is filled with the current name.
        deviceNamePref = (HtcEditTextPreference) preferenceScreen.findPreference(DEVICE_NAME_KEY);
        if (showTellHtc) {
            removeIfPresent(preferenceScreen, deviceNamePref);
        } else if (deviceNamePref != null) {
            deviceNamePref.setHintRes(R.string.personalize_hint);
            deviceNamePref.setTextWatcher(new DeviceNameWatcher(this));
            deviceNamePref.setText(deviceName);
        }

        HtcDescEmbeddedLinkPreference blinkfeedDescPref =
                (HtcDescEmbeddedLinkPreference) preferenceScreen.findPreference(KEY_BLINKFEED_DESC);
        preciseLocationPref = (CheckBoxPreference) preferenceScreen.findPreference(PRECISE_LOCATION_PREF_KEY);
        usageDataPref = (CheckBoxPreference) preferenceScreen.findPreference(USAGE_DATA_PREF_KEY);
        blinkfeedLegalPref = (HtcDescEmbeddedLinkPreference) preferenceScreen.findPreference(BLINKFEED_PREF_KEY);
        // When Blinkfeed is hidden, the fields are also nulled so that syncCheckBoxes skips the
        // removed checkboxes.
        if (!showBlinkfeed) {
            removeIfPresent(preferenceScreen, blinkfeedDescPref);
            removeIfPresent(preferenceScreen, preciseLocationPref);
            removeIfPresent(preferenceScreen, usageDataPref);
            removeIfPresent(preferenceScreen, blinkfeedLegalPref);
            preciseLocationPref = null;
            usageDataPref = null;
            blinkfeedLegalPref = null;
        } else {
            if (blinkfeedDescPref != null) {
                if (showTellHtc) {
                    blinkfeedDescPref.setDescription(0, R.string.blinkfeed_title);
                }
                // Inside this branch showBlinkfeed is always true, so the icon depends only on
                // showTellHtc.
                if (showTellHtc && showBlinkfeed) {
                    blinkfeedDescPref.setIcon(R.drawable.icon_intro_sense_home);
                }
                blinkfeedDescPref.setLinkListener(new LearnMoreClickListener(this));
            }
            // isCustomer7 removes the same four entries even though showBlinkfeed is set, so the
            // link listener attached just above goes unused.
            if (ProjectConfig.isCustomer7) {
                removeIfPresent(preferenceScreen, blinkfeedDescPref);
                removeIfPresent(preferenceScreen, preciseLocationPref);
                removeIfPresent(preferenceScreen, usageDataPref);
                removeIfPresent(preferenceScreen, blinkfeedLegalPref);
                preciseLocationPref = null;
                usageDataPref = null;
                blinkfeedLegalPref = null;
                getListView().setDividerHeight(0);
            } else {
                // Each checkbox gets its title, its starting state from the fields above and its
                // own change listener.
                if (preciseLocationPref != null) {
                    preciseLocationPref.setTitle(getText(R.string.blinkfeed_option_precise_location));
                    preciseLocationPref.setChecked(preciseLocationChecked);
                    preciseLocationPref.setOnPreferenceChangeListener(new UsageDataChangeListener(this));
                }
                if (usageDataPref != null) {
                    usageDataPref.setTitle(getText(R.string.blinkfeed_option_usage_data));
                    usageDataPref.setChecked(usageDataChecked);
                    usageDataPref.setOnPreferenceChangeListener(new DiagnosticsChangeListener(this));
                }
            }

            if (blinkfeedLegalPref != null) {
                blinkfeedLegalPref.setLinkListener(new TermsOfUseClickListener(this));
            }
        }

        // Applied to every page that reaches this point; the isCustomer7 branch sets it once
        // already.
        getListView().setDividerHeight(0);
    }

    /**
     * Null-safe removal, so entries missing from the XML or already nulled are ignored.
     */
    private void removeIfPresent(PreferenceScreen screen, Preference preference) {
        if (screen != null && preference != null) {
            screen.removePreference(preference);
        }
    }

    /**
     * true enables the setting and false disables it; onClick calls this with the dialog checkbox
     * state.
     */
    final void applyTellHtcChoice(boolean tellHtc) {
        if (tellHtc) {
            TellHtcUtils.enableTellHtc2(this);
        } else {
            TellHtcUtils.disableTellHtc2(this);
        }
    }

    private void syncCheckBoxes() {
        BlinkfeedSettings settings;
        // Intent defaults are used only when the page was not opened from its icon outside R2G and
        // Blinkfeed has not run. Example: first wizard pass (launchByIcon false, nothing stored)
        // uses the defaults. After triggerDataReset, or on an icon launch with launchedByR2G
        // false, the stored settings are loaded.
        if (!((launchByIcon && !launchedByR2G) || hasBlinkfeedRun(this))) {
            // take the defaults passed in by the launching intent
            settings = new BlinkfeedSettings();
            // 1 becomes true; 0 and the missing-extra value -1 become false.
            settings.preciseLocation = defaultPreciseLocation == 1;
            settings.usageData = defaultUsageData == 1;
        } else {
            // otherwise load the stored settings
            settings = BlinkfeedSettingsUtil.loadSettings(this);
        }
        if (preciseLocationPref != null) {
            preciseLocationPref.setChecked(settings.preciseLocation);
        }
        if (usageDataPref != null) {
            usageDataPref.setChecked(settings.usageData);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_TELLHTC_CHECK:
            // The checkbox starts from isDefaultTellHtcChecked, and onShow resets it each time
            // from isTellHtcChecked.
            HtcAlertDialog alertDialog =
                    new HtcAlertDialog.Builder(this).setTitle(R.string.tell_htc_yes_agree_title)
                            .setCheckBox(getString(R.string.tell_htc_yes_agree_msg), isDefaultTellHtcChecked, null, true)
                            .setPositiveButton(R.string.save, this)
                            .setNegativeButton(R.string.va_cancel, this)
                            .setOnKeyListener(this)
                            .create();
            dialog = alertDialog;
            // A custom message view with side padding margin_l and top padding spacing_2 replaces
            // a plain dialog message, so that annotated links can be made clickable.
            TextView message = new AccessibilityTextView(this);
            message.setText(getText(R.string.tell_htc_dialog_description));
            message.setTextAppearance(this, R.style.list_body_primary_m);
            message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            Resources resources = getResources();
            int spacing = resources.getDimensionPixelOffset(R.dimen.spacing_2);
            int margin = resources.getDimensionPixelOffset(R.dimen.margin_l);
            message.setPadding(margin, spacing, margin, 0);

            linkifyMessage(message);

            alertDialog.setView(message);

            // The dialog gets this activity as its show listener, so onShow runs each time it
            // appears.
            alertDialog.setOnShowListener(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // System bars are hidden on each preparation, before the base class handles the dialog.
        com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(dialog);
        super.onPrepareDialog(id, dialog);
    }

    /**
     * A stored value wins: "1" means checked and anything else means unchecked. With nothing
     * stored, an engineering ROM forces checked; otherwise the intent default applies.
     */
    private boolean isTellHtcChecked() {
        String tellHtcStr = TellHtcUtils.getTellHtcValue(this);
        boolean checked;
        if (tellHtcStr == null) {
            if (TellHtcUtils.isEngineeringRom()) {
                Log.i(LOG_TAG, "always checked at first time on Engineering ROM");
                checked = true;
            } else {
                checked = isDefaultTellHtcChecked;
            }
        } else {
            checked = "1".equals(tellHtcStr);
        }

        Log.i(LOG_TAG, "isChecked: " + checked);
        return checked;
    }

    @Override
    public void finish() {
        Log.i(LOG_TAG, "finish");

        // super.finish runs first, then the settings are saved on a new thread that holds this
        // activity.
        super.finish();

        new Thread(new SaveSettingsRunnable(this)).start();

        // the device name is only set on the Blinkfeed page and not for customer 13
        if (!ProjectConfig.isCustomer13 && !showTellHtc) {
            // Example: original "A", current "A" logs "same device name"; current "" logs "empty
            // device name"; current "B" writes "B" as the Bluetooth name.
            if (!TextUtils.isEmpty(deviceName) && !deviceName.equals(originalDeviceName)) {
                Log.i(LOG_TAG, "set device name");
                Util.setBluetoothName(getContentResolver(), deviceName);
            } else if (TextUtils.isEmpty(deviceName)) {
                Log.i(LOG_TAG, "empty device name");
            } else {
                Log.i(LOG_TAG, "same device name");
            }
        }
    }

    @Override
    protected void handleNavigationClick(int viewId) {
        // The id is recorded for every navigation button before it is handled.
        this.pendingButtonId = viewId;
        switch (viewId) {
        case R.id.suw_navbar_middle:
            // The middle button starts an emergency call and does not move to another step.
            Util.startEmergencyCall(this);
            break;
        default:
            super.handleNavigationClick(viewId);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.pendingButtonId = 0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only Save on the alert dialog applies the choice; Cancel or a dismiss leaves the stored
        // value as it was.
        if (which == DialogInterface.BUTTON_POSITIVE && dialog instanceof HtcAlertDialog) {
            applyTellHtcChoice(((HtcAlertDialog) dialog).isCheckBoxChecked());
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (dialog instanceof HtcAlertDialog) {
            HtcAlertDialog alertDialog;
            alertDialog = (HtcAlertDialog) dialog;

            // relayout the checkbox wrapper to insert some spacing between us
            // and the message
            HtcCheckBox checkBox = (HtcCheckBox) alertDialog.findViewById(android.R.id.checkbox);
            // The checkbox or either parent may be missing; the resulting NullPointerException is
            // logged and the checked state is still set below.
            try {
                View wrapper = (View) checkBox.getParent().getParent();
                Resources resources = getResources();
                int spacingTop = resources.getDimensionPixelOffset(R.dimen.margin_s_2);
                int spacingBottom = resources.getDimensionPixelOffset(R.dimen.margin_m);
                wrapper.setPadding(wrapper.getPaddingLeft(), spacingTop, wrapper.getPaddingRight(), spacingBottom);
            } catch (NullPointerException e) {
                Log.w(LOG_TAG, "can't find checkbox/parent: " + e.getMessage());
            }

            // The checkbox is refreshed on every show, so a stored value overrides the builder's
            // initial state.
            alertDialog.setCheckBoxChecked(isTellHtcChecked());
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consume;
        // swallow home, call, menu and search keys while the dialog is shown
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SEARCH:
            consume = true;
            break;
        default:
            // Other keys, including Back, are not consumed and keep the dialog's normal handling.
            consume = false;
        }

        return consume;
    }

    private void linkifyMessage(TextView message) {
        if (message == null) {
            Log.w(LOG_TAG, "message view not found");
            return;
        }

        // A transparent highlight avoids a colored flash on tap, and LinkMovementMethod is needed
        // for the spans to get clicks.
        message.setHighlightColor(Color.TRANSPARENT);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = message.getText();
        SpannableString spannableString = new SpannableString(text);
        Annotation[] spans =
                spannableString.getSpans(0, spannableString.length(), android.text.Annotation.class);
        for (Annotation span : spans) {
            // Only annotations keyed "id" are replaced; their value becomes the span URL that
            // DialogLinkSpan compares, for example "privacy_policy".
            if ("id".equals(span.getKey())) {
                int start = spannableString.getSpanStart(span);
                int end = spannableString.getSpanEnd(span);
                int flags = spannableString.getSpanFlags(span);
                spannableString.setSpan(new DialogLinkSpan(this, span.getValue()), start, end,
                        flags);
            }
            // The text is reapplied after each annotation; with no annotations the loop never runs
            // and the text is unchanged.
            message.setText(spannableString); // apply change
        }
        message.setFocusable(false);
    }

    final void openPrivacyStatement() {
        Intent intent = new Intent(this, TellHtcPrivacyStatementActivity.class);
        startActivity(intent);
    }

    final void openLearnMore() {
        // Opens the learn-more screen by action and marks the launcher as this setup flow through
        // the LaunchedBy extra.
        Intent intent = new Intent("com.htc.launcher.action.LEARN_MORE");
        intent.putExtra("LaunchedBy", "LaunchedByOOBE");
        startActivity(intent);
    }

    private static boolean hasBlinkfeedRun(Context context) {
        // Returns false until markBlinkfeedRun has stored the flag.
        return context.getSharedPreferences(PREF_OOBE, MODE_PRIVATE).getBoolean(KEY_HAS_BLINKFEED_RUN, false);
    }

    private static void markBlinkfeedRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_OOBE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_HAS_BLINKFEED_RUN, true);
        // apply writes to disk in the background, while the in-memory value is visible at once to
        // hasBlinkfeedRun.
        editor.apply();
    }

    /**
     * Runs before the Blinkfeed choices are written: marks Blinkfeed as run, so later launches
     * load the stored choices instead of the intent defaults.
     */
    final void triggerDataReset() {
        markBlinkfeedRun(this);
    }

    private String getDefaultDeviceName() {
        // The stored Bluetooth name is used when non-empty. Otherwise the adapter's name is used,
        // or "" when there is no adapter; in that case originalDeviceName stays empty, so any
        // typed name counts as changed.
        originalDeviceName = Util.getBluetoothName(getContentResolver());
        if (!TextUtils.isEmpty(originalDeviceName)) {
            return originalDeviceName;
        } else {
            String result = "";
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null) {
                // Both branches read the same name; the debug one only adds a log line.
                if (DebugConfig.enabled) {
                    result = btAdapter.getName();
                    Log.i(LOG_TAG, "btname: " + result);
                } else {
                    result = btAdapter.getName();
                }
            } else {
                Log.d(LOG_TAG, "null BluetoothAdapter");
            }
            return result;
        }
    }

    /**
     * A link drawn in the hyperlink color with no underline. A click only opens the privacy
     * statement when the URL is "privacy_policy", because super.onClick is never called.
     */
    static class DialogLinkSpan extends URLSpan {
        public DialogLinkSpan(DataCollectionActivity activity, String url) {
            super(url);
            this.activity = activity;
        }

        final DataCollectionActivity activity;

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); 
            ds.setColor(activity.getColor(R.color.all_hyperlink_color));
        }

        @Override
        public void onClick(View view) {
            if (view.getContext() != null && "privacy_policy".equals(getURL())) {
                // open privacy statement
                activity.openPrivacyStatement();
            }
            // Pending input events on the view are cancelled after any click on the link, whatever
            // its URL.
            view.cancelPendingInputEvents();
        }
    }
}
