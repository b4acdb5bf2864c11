/*
 * Runs the device-protection step of setup, where the user enrolls a fingerprint, sets a screen
 * lock, or skips. onCreate checks once whether fingerprint hardware and its enrollment screen
 * exist and reads frpSupported from the intent. It then builds one of two layouts, chosen by
 * ProjectConfig.isCustomer13. Clicks pass through handleClick, and through onNextClicked on the
 * customer layout, to launch a settings screen for a result, show a skip warning, or call
 * finishWizard. onResume refreshes the screen from isProtectionSet; on fingerprint devices it
 * hands that refresh to FingerprintCheckTask. Dialogs are built lazily, kept in fields, and
 * dismissed in onDestroy.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.widget.LockPatternUtils;
import com.htc.android.htcsetupwizard.NoUnderlineClickableSpan;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.SuwMainActivity;
import com.htc.android.htcsetupwizard.Util;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class ProtectionActivity extends BaseSetupActivity
{
    private static final String TAG = "OOBE_ProtectionActivity";
    /**
     * The two request codes let onActivityResult tell the fingerprint enrollment result (7001)
     * from the lock screen result (7000).
     */
    private static final int REQUEST_CODE_ENROLL_FINGERPRINT = 7001;
    private static final int REQUEST_CODE_SETUP_LOCK_SCREEN = 7000;
    Button setupButton;
    /**
     * Read by isFingerprintSetupDone and onNextClicked; when true, Next on the customer layout
     * finishes the wizard without launching any setup screen.
     */
    boolean skipEnabled = false;
    AlertDialog skipDialog;
    AlertDialog googleSkipDialog;
    TextView descriptionView;
    private Button skipButton;
    HtcAlertDialog htcSkipDialog;
    /**
     * Static, so every instance shares it; each onCreate overwrites it with the result of
     * hasFingerprintHardware.
     */
    private static boolean isFingerprintAvailable;
    boolean fingerprintEnrolled;
    HtcAlertDialog learnMoreDialog;
    /**
     * Zero means no option chosen yet; onNextClicked switches on it, and any id other than the two
     * lock options opens the skip dialog.
     */
    int selectedOptionId;
    RadioGroup optionGroup;
    private boolean frpSupported = false;

    private LockPatternUtils lockPatternUtils;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        Log.i("OOBE_ProtectionActivity", "onCreate");
        Intent intent = getIntent();
        // Inside the wizard, the extras are written onto the launching intent before
        // super.onCreate. The frpSupported read below therefore follows
        // SuwMainActivity.challengeState; standalone, it follows the caller's extra, or false when
        // absent.
        if (hasWizardBundle(intent))
        {
            intent.putExtra("LaunchByIcon", true);
            intent.putExtra("isChallengeSupported", SuwMainActivity.challengeState.supported);
        }
        super.onCreate(savedInstanceState);
        if (ProjectConfig.isCustomer13)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Must be set before initLayout, because the header icon, button text, description and
        // default radio option all branch on it.
        isFingerprintAvailable = hasFingerprintHardware(this);
        if (intent != null)
        {
            frpSupported = intent.getBooleanExtra("isChallengeSupported", false);
            Log.i("OOBE_ProtectionActivity", "mIsFrpSupported = " + frpSupported);
        }
        initLayout();
    }

    @Override
    public void onResume()
    {
        Log.i("OOBE_ProtectionActivity", "onResume");
        super.onResume();
        // Fingerprint devices refresh their state through an async task; other devices compute
        // isProtectionSet right here on the main thread.
        if (isFingerprintAvailable)
        {
            FingerprintCheckTask task = new FingerprintCheckTask(this);
            task.execute(new Void[] {});
        }
        else
        {
            boolean isProtectionSet = isProtectionSet();
            if (ProjectConfig.isCustomer13)
            {
                if (descriptionView != null)
                {
                    // setText replaces the annotated text with a plain resource string, so
                    // setupLinks runs again to rebuild the clickable spans.
                    descriptionView.setText(isProtectionSet ? R.string.lock_screen_intro_success
                            : R.string.lock_screen_intro_text);
                    setupLinks(descriptionView);
                }
                if (optionGroup != null)
                {
                    // Once protection is set, the radio options are hidden, since there is nothing
                    // left to choose.
                    optionGroup.setVisibility(isProtectionSet ? View.GONE : View.VISIBLE);
                }
            }
            else
            {
                updateSkipButton(isProtectionSet);
            }
        }
        com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());
    }

    /**
     * The parameter shadows the skipEnabled field and leaves it unchanged. Passing true hides the
     * skip button and calls updateNavigation(false); passing false shows it and calls
     * updateNavigation(true).
     */
    final void updateSkipButton(final boolean skipEnabled)
    {
        updateNavigation(!skipEnabled);
        if (skipButton != null)
        {
            skipButton.setVisibility(skipEnabled ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroy()
    {
        // Each layout creates only its own pair of dialogs, so only that pair is dismissed and
        // cleared before the window goes away.
        if (ProjectConfig.isCustomer13)
        {
            if (skipDialog != null)
            {
                skipDialog.dismiss();
                skipDialog = null;
            }
            if (googleSkipDialog != null)
            {
                googleSkipDialog.dismiss();
                googleSkipDialog = null;
            }
        }
        else
        {
            if (htcSkipDialog != null)
            {
                htcSkipDialog.dismiss();
                htcSkipDialog = null;
            }
            if (learnMoreDialog != null)
            {
                learnMoreDialog.dismiss();
                learnMoreDialog = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void handleClick(final int id)
    {
        switch (id)
        {
            case R.id.next:
                // The customer layout routes Next through the selected radio option; the standard
                // layout has no options, so Next finishes the step directly.
                if (ProjectConfig.isCustomer13)
                {
                    onNextClicked();
                }
                else
                {
                    finishWizard();
                }
                break;
            case R.id.btn_setup:
                if (isFingerprintAvailable)
                {
                    launchFingerprintEnroll();
                }
                else
                {
                    launchLockScreenSetup();
                }
                break;
            case R.id.btn_skip:
                // A warning appears only when frpSupported is true and no protection is set;
                // otherwise skip finishes at once. The dialog is created only while the field is
                // null, so repeated taps do not stack dialogs, and it is not cancelable, so one of
                // its two buttons must be chosen.
                if (frpSupported && !isProtectionSet())
                {
                    if(htcSkipDialog == null){
                        htcSkipDialog = new HtcAlertDialog.Builder(this)
                                .setTitle(R.string.device_protection_dialog_title)
                                .setMessage(R.string.device_protection_dialog_msg)
                                .setNegativeButton(R.string.device_protection_dialog_btn_dont_skip, null)
                                .setPositiveButton(R.string.device_protection_dialog_btn_skip_anyway, new ContinueClickListener(this))
                                .setOnDismissListener(new ClearDialogOnDismiss(this))
                                .setCancelable(false)
                                .create();
    
                        // The system bars are hidden on the dialog's own window before it is
                        // shown.
                        com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(htcSkipDialog);
                        htcSkipDialog.show();
                    }
                }
                else
                {
                    finishWizard();
                }
                break;
            default:
                super.handleClick(id);
        }
    }

    /**
     * The enrollment screen starts only when its action resolves; otherwise the tap does nothing.
     * Its result returns to onActivityResult under 7001.
     */
    private void launchFingerprintEnroll()
    {
        if (Util.isIntentActionAvailable(this, "com.htc.settings.FINGERPRINT_ENROLL_SETUP"))
        {
            Log.d("OOBE_ProtectionActivity", "launch fingerprint screen");
            Intent intent = new Intent();
            intent.setAction("com.htc.settings.FINGERPRINT_ENROLL_SETUP");
            intent.putExtra("isLaunchFromOobe", true);
            intent.putExtra("HideNotNow", true);
            startActivityForResult(intent, REQUEST_CODE_ENROLL_FINGERPRINT);
        }
    }

    /**
     * Works like launchFingerprintEnroll, but the lock screen result returns under 7000, and the
     * back arrow is turned off with enable_back_arrow false.
     */
    private void launchLockScreenSetup()
    {
        if (Util.isIntentActionAvailable(this, "com.android.settings.SETUP_LOCK_SCREEN"))
        {
            Log.d("OOBE_ProtectionActivity", "launch setup lock screen");
            Intent intent = new Intent();
            intent.putExtra("enable_back_arrow", false);
            intent.setAction("com.android.settings.SETUP_LOCK_SCREEN");
            intent.putExtra("HideNotNow", true);
            startActivityForResult(intent, REQUEST_CODE_SETUP_LOCK_SCREEN);
        }
    }

    /**
     * All three checks must pass: the enrollment action resolves, the fingerprint service exists,
     * and hardware is detected. Short-circuit order means isHardwareDetected is called only on a
     * non-null manager.
     */
    public static boolean hasFingerprintHardware(final Context context)
    {
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
        return Util.isIntentActionAvailable(context, "com.htc.settings.FINGERPRINT_ENROLL_SETUP") && fingerprintManager != null
                && fingerprintManager.isHardwareDetected();
    }

    /**
     * Either source counts. For example, a device without fingerprint hardware but with a PIN set
     * returns true through isLockPatternSecure.
     */
    final boolean isProtectionSet()
    {
        return isFingerprintSetupDone() || isLockPatternSecure();
    }

    private boolean isLockPatternSecure()
    {
        return lockPatternUtils.isSecure(UserHandle.myUserId());
    }

    private boolean isFingerprintSetupDone()
    {
        // Uses the skipEnabled flag, not a query of enrolled fingerprints, so it is only as
        // current as whoever last set that flag.
        return isFingerprintAvailable && skipEnabled;
    }

    private void initLayout()
    {
        setContentLayout(ProjectConfig.isCustomer13 ? R.layout.specific_protection_activity_google
                : R.layout.specific_protection_activity);
        setTitleResId(R.string.personalize_and_secure_title);
        // Created here in onCreate, so it exists before the first isProtectionSet call from
        // onResume.
        lockPatternUtils = new LockPatternUtils(this);

        // The fingerprint header icon is used only on the standard layout; the customer layout
        // always shows the generic security icon.
        if ((isFingerprintAvailable && !ProjectConfig.isCustomer13))
        {
            setHeaderDrawables(R.drawable.setup_icon_intro_fingerprint, R.drawable.setup_tile);
        }
        else
        {
            setHeaderDrawables(R.drawable.setup_icon_intro_security, R.drawable.setup_tile);
        }

        if (ProjectConfig.isCustomer13)
        {
            initGoogleLayout();
        }
        else
        {
            initStandardLayout();
        }
    }

    private void initStandardLayout()
    {
        // The FRP section and its links are revealed only when frpSupported is true; otherwise the
        // layout's default visibility stands.
        if (frpSupported)
        {
            RelativeLayout frpLayout = (RelativeLayout) findViewById(R.id.frp_layout);
            if (frpLayout != null)
            {
                frpLayout.setVisibility(View.VISIBLE);
            }
            descriptionView = (TextView) findViewById(R.id.frp_desc);
            if (descriptionView != null)
            {
                setupLinks(descriptionView);
            }
        }
        setupButton = (Button) findViewById(R.id.btn_setup);
        if (setupButton != null)
        {
            setupButton.setText(isFingerprintAvailable ? R.string.protection_btn_fingerprint
                    : R.string.protection_btn_screen_lock);
            setupButton.setOnClickListener(this);
            // On fingerprint devices the setup button starts disabled and not clickable.
            if (isFingerprintAvailable)
            {
                setupButton.setEnabled(false);
                setupButton.setClickable(false);
            }
        }
        skipButton = (Button) findViewById(R.id.btn_skip);
        if (skipButton != null)
        {
            skipButton.setOnClickListener(this);
        }
        TextView descView = (TextView) findViewById(R.id.security_desc);
        if (descView != null)
        {
            descView.setText(isFingerprintAvailable ? R.string.personalize_screen_description_fingerprint
                    : R.string.personalize_screen_description);
        }
    }

    private void initGoogleLayout()
    {
        descriptionView = (TextView) findViewById(R.id.description_text);
        if (descriptionView != null)
        {
            setupLinks(descriptionView);
        }
        optionGroup = (RadioGroup) findViewById(R.id.lock_screen_intro_radio_group);
        if (optionGroup != null)
        {
            optionGroup.setOnCheckedChangeListener(new LockOptionChangeListener(this));
            // Zero means no earlier choice, so the fingerprint option is the default when hardware
            // exists and the generic option otherwise. A nonzero value is kept as it is.
            if (selectedOptionId == 0)
            {
                selectedOptionId = isFingerprintAvailable ? R.id.lock_screen_intro_option_fingerprint
                        : R.id.lock_screen_intro_option_generic;
            }
            optionGroup.check(selectedOptionId);
        }
        // Without fingerprint hardware, the fingerprint radio option is removed from view, so it
        // cannot be chosen.
        if (!isFingerprintAvailable)
        {
            View option = findViewById(R.id.lock_screen_intro_option_fingerprint);
            if (option != null)
            {
                option.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each layout's dialog is built once and cached in its field, and later calls return the same
     * object. The customer text depends on frpSupported; the standard dialog is not cancelable.
     */
    final Dialog createLearnMoreDialog()
    {
        Dialog dialog;
        if (ProjectConfig.isCustomer13)
        {
            if (googleSkipDialog == null)
            {
                googleSkipDialog = new AlertDialog.Builder(this)
                        .setMessage(
                                frpSupported ? R.string.lock_screen_intro_dialog_text_frp
                                        : R.string.lock_screen_intro_dialog_text)
                        .setPositiveButton(R.string.got_it_button_label, null)
                        .setOnDismissListener(new ClearPromptOnDismiss(this)).create();
            }
            dialog = googleSkipDialog;
        }
        else
        {
            if (learnMoreDialog == null)
            {
                learnMoreDialog = new HtcAlertDialog.Builder(this)
                .setTitle(R.string.personalize_device_protection_learn_more_title)
                .setMessage(R.string.personalize_device_protection_learn_more_desc)
                .setPositiveButton(R.string.personalize_device_protection_learn_more_btn, null)
                .setOnDismissListener(new ClearAlertOnDismiss(this))
                .setCancelable(false)
                .create();
            }
            dialog = learnMoreDialog;
        }
        return dialog;
    }

    final void setupLinks(final TextView text)
    {
        // A transparent highlight stops a colored box from flashing on tap. LinkMovementMethod is
        // what delivers touches to the clickable spans.
        text.setHighlightColor(Color.TRANSPARENT);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        applyLinkSpans(text, new DialogClickListener(this));
        text.setFocusable(false);
    }

    // Turns every <annotation id="..."> span of the text into a bold clickable span
    private void applyLinkSpans(final TextView textView, final NoUnderlineClickableSpan span)
    {
        CharSequence message = textView.getText();
        SpannableString spannable = new SpannableString(message);
        // Only annotations whose key is "id" are converted; others are left as they are. The same
        // listener span is attached to every match, so every link opens the same handler, and each
        // copies the annotation's flags so its boundaries behave alike.
        Annotation[] annotations = spannable.getSpans(0, spannable.length(), Annotation.class);
        for (final Annotation annotation : annotations)
        {
            String key = annotation.getKey();
            if ("id".equals(key))
            {
                int start = spannable.getSpanStart(annotation);
                int end = spannable.getSpanEnd(annotation);
                int flag = spannable.getSpanFlags(annotation);
                spannable.setSpan(span, start, end, flag);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
            }
            textView.setText(spannable);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        Log.i("OOBE_ProtectionActivity", ">>>>onActivityResult with request code: " + requestCode);
        if (requestCode == REQUEST_CODE_ENROLL_FINGERPRINT)
        {
            // Any return from enrollment sets the flag, whatever the resultCode.
            fingerprintEnrolled = true;
        }
        else if(requestCode == REQUEST_CODE_SETUP_LOCK_SCREEN)
        {
            // The step finishes only when the lock screen returns resultCode 1 and isProtectionSet
            // confirms a secure lock; any other outcome leaves the user on this screen.
            if(resultCode == 1)
            {
                if(isProtectionSet())
                {
                    Log.i(TAG, "screen lock has been set");
                    finishWizard();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus)
    {
        Log.i("OOBE_ProtectionActivity", "onWindowFocusChanged: " + hasFocus);
        // Focus returns, for example, after a dialog closes, so the system bars are hidden again
        // each time.
        if (hasFocus)
        {
            com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());
        }
    }

    final void finishWizard()
    {
        Intent intent = getIntent();
        // Inside the setup wizard the next step is started with RESULT_OK and request
        // code 10000. Standalone, the activity just returns RESULT_OK.
        if (hasWizardBundle(intent))
        {
            Log.w("OOBE_ProtectionActivity", "SUW finishWithOk");
            Intent nextIntent = com.android.setupwizardlib.util.WizardManagerHelper.getNextIntent(intent, RESULT_OK);
            startActivityForResult(nextIntent, 10000);
        }
        else
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    private boolean hasWizardBundle(final Intent intent)
    {
        // Wizard mode is detected only by the presence of a wizardBundle extra; a null intent
        // counts as standalone.
        return intent != null && intent.getBundleExtra("wizardBundle") != null;
    }

    private void onNextClicked()
    {
        // Setup is launched only while unprotected and not skipped. For example, with no lock set
        // and the fingerprint option checked, Next opens enrollment; with protection already set,
        // Next finishes.
        if (!skipEnabled && !isProtectionSet())
        {
            switch (selectedOptionId)
            {
                case R.id.lock_screen_intro_option_fingerprint:
                    launchFingerprintEnroll();
                    break;
                case R.id.lock_screen_intro_option_generic:
                    launchLockScreenSetup();
                    break;
                default:
                    showSkipDialog();
            }
        }
        else
        {
            finishWizard();
        }
    }

    private void showSkipDialog()
    {
        // The dialog is shown only on the call that creates it; while skipDialog is still
        // non-null, later calls do nothing.
        if (skipDialog == null)
        {
            skipDialog = new AlertDialog.Builder(this)
                    .setMessage(
                            frpSupported ? R.string.lock_screen_intro_skip_dialog_text_frp
                                    : R.string.lock_screen_intro_skip_dialog_text)
                    .setNegativeButton(R.string.device_protection_dialog_btn_dont_skip, null)
                    .setPositiveButton(R.string.device_protection_dialog_btn_skip_anyway,
                            new ConfirmClickListener(this))
                    .setOnDismissListener(new ClearHintOnDismiss(this)).create();
            com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(skipDialog);
            skipDialog.show();
        }
    }
    
    @Override
    protected boolean hasCustomNavigation() 
    {
        return false;
    }
}
