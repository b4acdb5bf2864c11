/*
 * Drives the on-device activation screen for a line: it turns a PoaState (state, sub-state,
 * detail, PCO) into a header, body text, an optional masked input field and a set of navigation
 * buttons. The state comes from the launching intent; when none was given, the activity registers
 * the POA content observer, starts a background poll thread and shows a spinner. Each state is
 * rendered by updateFlow, which dispatches on sub-state and then on detail. The branches mostly
 * call a show* helper for the screen body first and then configure*Nav helpers, and the order of
 * those nav calls decides which buttons end up visible. backAction mirrors the back-button
 * listener so the hardware back key can run it, and nextAction mirrors the next listener for the
 * demo-mode password path.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Annotation;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.callback.OtaCallback;
import com.htc.android.htcsetupwizard.utils.PoaHelper;
import com.htc.android.htcsetupwizard.utils.PoaState;
import com.htc.android.htcsetupwizard.utils.VzwDemoModeHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class PoaVzwActivity extends BaseSetupActivity implements OtaCallback {
    private static final String TAG = "OOBE_PoaVzwActivity";

    /**
     * Defaults to true when there is no intent or no extra. True means the screen was opened
     * outside the setup flow, which hides several buttons and turns on the SIM-state receiver.
     */
    boolean launchedNotByOobe = true;
    /**
     * Only the launching intent can clear this. When false, the first PCO2 success shows the PCO2
     * screen once and then sets it back to true, so later successes go straight to the number
     * check.
     */
    private boolean goToNextStep = true;
    private TextView titleView;
    private TextView descriptionView;
    EditText inputEdit;
    private View progressView;
    private ContentObserver poaObserver;
    /**
     * Current activation state. Null means no state is known yet, and updateFlow then waits on the
     * observer and the poll thread.
     */
    PoaState poaValues;

    /**
     * Set by the enter-billing link. The billing screen then gives the back button the
     * billing-verify listener instead of the emergency-dial layout.
     */
    boolean enterBillingFlag;
    /**
     * Snapshot of poaValues taken just before the enter-billing link replaces it.
     */
    PoaState previousPoaValues;

    private VzwDemoModeHelper demoModeHelper;
    /**
     * Mirror of the listener last passed to setNextAction, so onNumberReceived can fire it without
     * a button tap.
     */
    private View.OnClickListener nextAction;
    /**
     * Listener the hardware back key runs. Null makes the key do nothing, though onKeyDown still
     * consumes it.
     */
    private View.OnClickListener backAction;

    private View.OnClickListener emergencyDialListener = new ContactSupportClickListener(this);
    private View.OnClickListener backToStartListener = new BackClickListener(this);
    private View.OnClickListener verifyBillingListener = new ResetClickListener(this);
    private View.OnClickListener restartPhoneListener = new SupportClickListener(this);
    private View.OnClickListener powerOffListener = new SettingsClickListener(this);
    private View.OnClickListener retryListener = new RetryClickListener(this);
    private View.OnClickListener pco2ContinueListener = new StepClickListener(this);
    private View.OnClickListener useWifiListener = new NextClickListener(this);
    private View.OnClickListener activateNowListener = new ActivateClickListener(this);
    private View.OnClickListener ssnNextListener = new SsnClickListener(this);
    private View.OnClickListener billingNextListener = new BillingClickListener(this);
    private View.OnClickListener pco2NextListener = new DelayedClickListener(this);
    private View.OnClickListener defaultNextListener = new ForwardClickListener(this);
    private TextWatcher inputWatcher = new SsnTextWatcher(this);

    /**
     * Set by startNumberPoll and cleared in onDestroy. Its monitor also guards the check of
     * numberPollThread.
     */
    AtomicBoolean pollLock = new AtomicBoolean();
    Thread numberPollThread;
    /**
     * Count of handleNumberCheck attempts that found no line number. Reaching 60 ends the wait.
     */
    private int numberPollCount;

    private BroadcastReceiver simStateReceiver;

    /**
     * handleNumberCheck posts message 2 here. onDestroy drops every pending message.
     */
    Handler handler = new PoaHandler(this);

    @Override
    protected boolean isLaunchedNotByOobe() {
        return launchedNotByOobe;
    }

    @Override
    protected void setNextAction(View.OnClickListener action) {
        // Every next-button change in this class passes through here, so nextAction always matches
        // the current next listener.
        nextAction = action;
        super.setNextAction(action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Extras are read before super.onCreate, so isLaunchedNotByOobe already returns the
        // intent's value if the base class checks it there. A missing poa_values extra leaves
        // poaValues null, which sends updateFlow into the wait-and-poll branch.
        Intent intent = getIntent();
        if (intent != null) {
            launchedNotByOobe = intent.getBooleanExtra("LaunchedNotByOOBE", true);
            goToNextStep = intent.getBooleanExtra("GoToNextStep", true);
            poaValues = (PoaState) intent.getSerializableExtra("poa_values");
            Log.i(TAG, Util.concat("mbLaunchedNotByOOBE = ", launchedNotByOobe, ", mPOAValues = ",
                    poaValues));
        }
        super.onCreate(savedInstanceState);
        // The SIM-state receiver is only used outside the setup flow.
        if (launchedNotByOobe) {
            registerSimReceiver();
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes any queued number-check retry (message 2) along with every other pending
        // message.
        handler.removeCallbacksAndMessages(null);
        // Also covers a destroy without finish(), such as a configuration change. Released
        // directly: the unregister methods also mark the user as having operated the setup.
        if (poaObserver != null) {
            PoaHelper.unregisterPoaObserver(getContentResolver(), poaObserver);
            poaObserver = null;
        }
        if (simStateReceiver != null) {
            unregisterReceiver(simStateReceiver);
            simStateReceiver = null;
        }
        // Clears the flag that startNumberPoll set.
        pollLock.set(false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // demoModeHelper is only created by handleNumberCheck on the activated screen inside the
        // setup flow. Coming back to the screen restarts its countdown.
        if (demoModeHelper != null) {
            demoModeHelper.resetCountdown();
        }
    }

    private void initViews() {
        setContentLayout(R.layout.specific_poa_activity);

        titleView = (TextView) findViewById(R.id.information_text);
        descriptionView = (TextView) findViewById(R.id.information_text2);
        inputEdit = (EditText) findViewById(R.id.edit);
        progressView = findViewById(R.id.progressing);

        // LinkMovementMethod is what lets the LinkSpan in the billing tip receive taps. The
        // transparent highlight hides the selection color a tapped link would otherwise show.
        descriptionView.setHighlightColor(Color.TRANSPARENT);
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        inputEdit.addTextChangedListener(inputWatcher);

        // The setup-wizard header appears only inside the setup flow.
        if (!launchedNotByOobe) {
            Util.showSuwHeader(this);
        }

        updateFlow();
    }

    /**
     * Renders poaValues. It can run again after poaValues changes, as LinkSpan does. With no
     * state, the observer and poll calls are no-ops if already done, and the spinner shows with
     * the next button hidden. A state other than POA is only logged and the screen stays as it
     * was. Sub-state none finishes the activity. An unrecognised sub-state changes nothing.
     */
    final void updateFlow() {
        if (poaValues == null) {
            registerPoaObserver();
            startNumberPoll(getContentResolver());

            showProgress(R.string.ota_title_need_ota, 0);
            configureDefaultNav();
            hideNextButton();
            configureWaitNav();
            setNextButtonHidden(true);
        } else if (!"POA".equals(poaValues.state)) {
            Log.w(TAG, "state is not POA, skip: " + poaValues);
        } else if ("none".equals(poaValues.subState)) {
            finish();
        } else if ("timeout".equals(poaValues.subState)) {
            showTimeout();
        } else if ("business".equals(poaValues.subState)) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The device ID and SIM serial are filled into the text. Without a TelephonyManager,
            // both become empty strings.
            showTitleAndText(R.string.poa_title_how_to_activate, getString(
                    R.string.poa_description_restricted_by_business,
                    tm != null ? tm.getDeviceId() : "", tm != null ? tm.getSimSerialNumber()
                            : ""));
            configureDefaultNav();
            configureNextNav();
            configurePowerOffOnly();
            setNextButtonHidden(true);
        } else if ("authentication".equals(poaValues.subState)) {
            showMessage(R.string.poa_title_how_to_activate, R.string.poa_description_authentication_needed);
            showNextOrHide();
            configurePowerOffNav();
            setBackButtonHidden(true);
            configureWifiNav();
        } else if ("stolen".equals(poaValues.subState)) {
            showMessage(R.string.ota_title_need_ota, R.string.poa_description_lost_or_stolen);
            configureDefaultNav();
            configureNextNav();
            configurePowerOffOnly();
            setNextButtonHidden(true);
        } else if ("new".equals(poaValues.subState)) {
            handleNewState();
        } else if ("upgrade".equals(poaValues.subState)) {
            handleUpgradeState();
        } else if ("SSN+billing".equals(poaValues.subState)) {
            // Shows the 4-digit SSN field plus a tip whose enter-billing link switches to billing
            // entry.
            showInputState(R.string.poa_title_verify_account, R.string.poa_description_ssn_billing,
                    buildBillingTip());
            applySsnInputFilter();
            showNextOrHide();
            hideNextButton();
            setBackButtonHidden(true);
            configureSsnNextNav();
        } else if ("SSN".equals(poaValues.subState)) {
            handleSsnState();
        } else if ("billing".equals(poaValues.subState)) {
            handleBillingState();
        }
    }

    /**
     * New-order details: UI shows the order prompt, requesting and either reboot detail show
     * waiting spinners, and anything else falls through to the shared activation details.
     */
    private void handleNewState() {
        if ("UI".equals(poaValues.detail)) {
            showMessage(R.string.poa_title_ready_to_activate, R.string.poa_description_new_order);
            showNextOrHide();
            hideNextButton();
            setBackButtonHidden(true);
            configureActivateNowNav();
        } else if ("requesting".equals(poaValues.detail)) {
            showRequestingState();
        } else if ("rebooting".equals(poaValues.detail) || "2nd-rebooting".equals(poaValues.detail)) {
            showProgress(R.string.poa_title_preparing_to_activate,
                    R.string.poa_description_preparing_to_activate);
            showNextOrHide();
            hideNextButton();
            setBackButtonHidden(true);
            setNextButtonHidden(true);
        } else {
            handleActivationState();
        }
    }

    private void handleUpgradeState() {
        if ("UI".equals(poaValues.detail)) {
            // Example: before {"A","B"} and after {"C"} give "A\nB\n\nC". Each before line ends
            // with a newline and each after line is preceded by one, which leaves a blank line
            // between the two groups.
            String[] beforeTexts = getResources().getStringArray(R.array.poa_note_upgrade_order_before);
            String[] afterTexts = getResources().getStringArray(R.array.poa_note_upgrade_order_after);
            StringBuilder builder = new StringBuilder();
            for (String string : beforeTexts) {
                builder.append(string).append("\n");
            }
            for (String string : afterTexts) {
                builder.append("\n").append(string);
            }

            showTitleAndText(R.string.poa_title_ready_to_activate, builder);
            showNextOrHide();
            hideNextButton();
            setBackButtonHidden(true);
            configureActivateNowNav();
        } else if ("requesting".equals(poaValues.detail)) {
            showRequestingState();
        } else if ("rebooting".equals(poaValues.detail) || "2nd-rebooting".equals(poaValues.detail)) {
            showProgress(R.string.poa_title_transferring_number, R.string.poa_description_transferring_number);
            showNextOrHide();
            hideNextButton();
            setBackButtonHidden(true);
            setNextButtonHidden(true);
        } else {
            handleActivationState();
        }
    }

    /**
     * The failure details put power-off in the middle slot (restart for activating-timeout) and
     * Use Wi-Fi on the next button. An unlisted detail leaves the screen unchanged.
     */
    private void handleActivationState() {
        if ("activating".equals(poaValues.detail)) {
            showActivatingWait();
        } else if ("fail-request".equals(poaValues.detail)) {
            showMessage(R.string.poa_title_order_failed, R.string.poa_description_order_failed);
            showNextOrHide();
            configurePowerOffNav();
            setBackButtonHidden(true);
            configureWifiNav();
        } else if ("fail-activating".equals(poaValues.detail)) {
            showMessage(R.string.ota_title_need_ota, R.string.ota_description_failed);
            showNextOrHide();
            configurePowerOffNav();
            setBackButtonHidden(true);
            configureWifiNav();
        } else if ("activating-timeout".equals(poaValues.detail)) {
            showMessage(R.string.ota_title_need_ota, R.string.ota_description_timeout);
            showNextOrHide();
            configureRestartNav();
            setBackButtonHidden(true);
            configureWifiNav();
        } else if ("fail-timeout".equals(poaValues.detail)) {
            showTimeout();
        } else if ("success".equals(poaValues.detail)) {
            // On success the observer is released before the result screen is built.
            unregisterPoaObserver();
            if ("PCO2".equals(poaValues.pco)) {
                if (!goToNextStep) {
                    showPco2();
                    goToNextStep = true;
                } else {
                    handleNumberCheck();
                }
            } else {
                handleNumberCheck();
            }
        }
    }

    /**
     * Shows the activated screen once a line number can be read. While the formatted number is
     * empty, the first attempt switches to the waiting spinner, each attempt raises
     * numberPollCount, and message 2 is scheduled one second later unless one is already queued.
     * On the 60th empty attempt the count is no longer below 60, so the number is taken as an
     * empty string and the screen is shown anyway. The count is not reset in this class, so any
     * later call with no number skips the wait.
     */
    final void handleNumberCheck() {
        String number = Util.getFormattedLine1Number(this);
        if (TextUtils.isEmpty(number)) {
            Log.i(TAG, "number: " + number);
            if (numberPollCount == 0) {
                showActivatingWait();
            }
            ++numberPollCount;

            if (numberPollCount < 60) {
                if (!handler.hasMessages(2)) {
                    handler.sendEmptyMessageDelayed(2, 1000L);
                }
                return;
            } else {
                number = "";
            }
        }
        showTitleAndText(R.string.ota_title_need_ota, OtaVzwActivity.buildDescription(this, number));
        configureDefaultNav();
        configureNextNav();
        setBackButtonHidden(true);
        // PCO2 lines get the PCO2 next listener and all others get the default one.
        if ("PCO2".equals(poaValues.pco)) {
            configurePco2NextNav();
        } else {
            configureDefaultNextNav();
        }

        // demo mode
        if (!launchByIcon && !launchedNotByOobe) {
            // Only reached inside the setup flow when the activity was not started from the icon.
            // The helper is kept across calls, and the content area gets the tap listener only
            // while the helper reports tries left.
            if (demoModeHelper == null) {
                demoModeHelper = new VzwDemoModeHelper(this);
            }
            if (demoModeHelper.hasTriesLeft()) {
                Log.d(TAG, "set DemoModeClickListener");
                demoModeHelper.resetCountdown();
                findViewById(R.id.content_layout).setOnClickListener(demoModeHelper.getTapListener());
            }
        }
    }

    /**
     * enterBillingFlag decides the back side. After the enter-billing link, the back button runs
     * the billing-verify listener and the middle slot follows configureNextNav. Otherwise
     * showNextOrHide sets the emergency-dial layout inside the setup flow, or default nav outside
     * it. Non-UI details go to the shared retry, locked and checking handling.
     */
    private void handleBillingState() {
        if ("UI".equals(poaValues.detail)) {
            showInputState(R.string.poa_title_verify_account, R.string.poa_description_billing,
                    buildBillingPasswordTip());
            applyBillingInputFilter();
            if (enterBillingFlag) {
                configureBillingVerifyNav();
                configureNextNav();
            } else {
                showNextOrHide();
                hideNextButton();
            }
            setBackButtonHidden(true);
            configureBillingNextNav();
        } else {
            handleVerifyRetry();
        }
    }

    private void handleSsnState() {
        if ("UI".equals(poaValues.detail)) {
            showInputState(R.string.poa_title_verify_account, R.string.poa_description_ssn_billing, null);
            applySsnInputFilter();
            showNextOrHide();
            hideNextButton();
            setBackButtonHidden(true);
            configureSsnNextNav();
        } else {
            handleVerifyRetry();
        }
    }

    /**
     * retry-UI puts the retry listener on the back button. Outside the setup flow the back button
     * is then hidden; inside it the middle button becomes power-off. Any detail other than the
     * three listed leaves the screen unchanged.
     */
    private void handleVerifyRetry() {
        if ("retry-UI".equals(poaValues.detail)) {
            showMessage(R.string.poa_title_verify_account, R.string.poa_description_did_not_validate);
            configureRetryNav();
            configureNextNav();
            if (launchedNotByOobe) {
                setBackButtonHidden(true);
            } else {
                configurePowerOffOnly();
            }
            setNextButtonHidden(true);
        } else if ("locked".equals(poaValues.detail)) {
            showMessage(R.string.poa_title_verify_account, R.string.poa_description_locked);
            configureDefaultNav();
            configureNextNav();
            configurePowerOffOnly();
            setNextButtonHidden(true);
        } else if ("checking".equals(poaValues.detail)) {
            showVerifying();
        }
    }

    final void showRequestingState() {
        // Any sub-state other than new (here, upgrade) gets the deactivating-old-phone text.
        if ("new".equals(poaValues.subState)) {
            showProgress(R.string.poa_title_getting_phone_number, R.string.poa_description_getting_phone_number);
        } else {
            showProgress(R.string.poa_title_deactivating_old_phone, R.string.poa_description_deactivating_old_phone);
        }
        showNextOrHide();
        hideNextButton();
        setBackButtonHidden(true);
        setNextButtonHidden(true);
    }

    private void showActivatingWait() {
        // Prepaid model builds get a different wait message.
        showProgress(R.string.ota_title_need_ota,
                ProjectConfig.isModelPP ? R.string.vzw_phone_activation_wait_message_prepaid
                        : R.string.vzw_phone_activation_wait_message);
        showNextOrHide();
        hideNextButton();
        setBackButtonHidden(true);
        setNextButtonHidden(true);
    }

    final void showVerifying() {
        showProgress(R.string.poa_description_verifying_your_account, 0);
        // setBusy(true) also nulls backAction, so the back key is ignored while verifying.
        setBusy(true);
        hideNextButton();
        setBackButtonHidden(true);
        setNextButtonHidden(true);
    }

    private void showTimeout() {
        showMessage(R.string.ota_title_need_ota, R.string.poa_description_timeout);
        configureDefaultNav();
        configureNextNav();
        configurePowerOffOnly();
        setNextButtonHidden(true);
    }

    final void showPco2() {
        // Removes the demo-mode tap listener that handleNumberCheck may have attached, under the
        // same launch condition that attached it. The back button then gets the PCO2 continue
        // listener and the next button gets Use Wi-Fi.
        if (!launchByIcon && !launchedNotByOobe) {
            findViewById(R.id.content_layout).setOnClickListener(null);
        }
        showMessage(R.string.pco2_title, R.string.pco2_desc);
        configurePco2Nav();
        configureNextNav();
        setBackButtonHidden(true);
        configureWifiNav();
    }

    /**
     * Turns the Annotation with key id and value enter_billing into a bold, non-underlined
     * LinkSpan whose URL is that value, so LinkSpan.onClick can recognise it. Both new spans copy
     * the annotation's range and flags. Only the first matching annotation is converted. If none
     * exists, the resource text is returned unchanged.
     */
    private CharSequence buildBillingTip() {
        CharSequence text = getText(R.string.poa_tip_enter_billing);
        SpannableString spannable = new SpannableString(text);
        Annotation[] spans = spannable.getSpans(0, spannable.length(), Annotation.class);

        for (Annotation span : spans) {
            String key = span.getKey();
            if (!"id".equals(key)) {
                continue;
            }
            String value = span.getValue();
            if (!"enter_billing".equals(value)) {
                continue;
            }

            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int spanFlags = spannable.getSpanFlags(span);
            spannable.setSpan(new LinkSpan(this, value), start, end, spanFlags);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, spanFlags);

            return spannable;
        }

        return text;
    }

    private CharSequence buildBillingPasswordTip() {
        CharSequence title = getText(R.string.poa_tip_billing_password);
        CharSequence desc = getText(R.string.poa_description_billing_password);
        // The title and description are separated by one blank line.
        return Util.concat(title, "\n\n", desc);
    }

    /**
     * Unlike showMessage, showTitleAndText and showInputState, this does not unregister the POA
     * observer, so the observer stays registered while a spinner is up. A descResId of 0 blanks
     * the body text through setTitleRes.
     */
    private void showProgress(int headerResId, int descResId) {
        Log.w(TAG, "POA: " + getString(headerResId));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        setHeaderText(headerResId);
        setTitleRes(descResId);
        setProgressShown(true);

        inputEdit.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
    }

    /**
     * Used by the message and text screens. unregisterPoaObserver also calls Util.setUserOperated.
     */
    private void resetLayout() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        unregisterPoaObserver();

        setProgressShown(false);
        inputEdit.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
    }

    private void showMessage(int headerResId, int descResId) {
        Log.w(TAG, "POA: " + getString(headerResId));
        resetLayout();

        setHeaderText(headerResId);
        setTitleRes(descResId);
    }

    private void showTitleAndText(int headerResId, CharSequence text) {
        Log.w(TAG, "POA: " + getString(headerResId));
        resetLayout();

        setHeaderText(headerResId);
        setDescription(text);
    }

    /**
     * Locks portrait while the field is up, clears any earlier entry and focuses the field. The
     * tip view is shown only for non-empty tips. Callers apply the matching input filter
     * afterwards.
     */
    private void showInputState(int headerResId, int textResId, CharSequence tips) {
        Log.w(TAG, "POA: " + getString(headerResId));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        unregisterPoaObserver();
        setHeaderText(headerResId);
        setTitleRes(textResId);

        setProgressShown(false);

        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        inputEdit.setText("");

        if (!TextUtils.isEmpty(tips)) {
            descriptionView.setText(tips);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    private void applySsnInputFilter() {
        // setFilters replaces the earlier array, so the billing AllCaps filter does not carry
        // over. Example: typing 12345 keeps 1234.
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        inputEdit.setFilters(new InputFilter[] {
            new LengthFilter(4)
        });
    }

    private void applyBillingInputFilter() {
        // LengthFilter caps the entry at five characters and AllCaps upper-cases letters. Example:
        // typing ab12cd gives AB12C.
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputEdit.setFilters(new InputFilter[] {
                new LengthFilter(5),
                new InputFilter.AllCaps()
        });
    }

    /**
     * Inside the setup flow, the back button becomes emergency dial, the middle button is hidden,
     * and backAction is cleared so the hardware back key does nothing. Outside it, this falls back
     * to configureDefaultNav.
     */
    private void showNextOrHide() {
        if (launchedNotByOobe) {
            configureDefaultNav();
        } else {
            setBusy(false);
            hideMiddleButton();
            setBackButtonText(R.string.emergency_dial);
            setBackAction(emergencyDialListener);
            backAction = null;
        }
    }

    /**
     * This and the similar configure*Nav methods set the back button and backAction to the same
     * listener, so the on-screen button and the back key act alike. setBusy(false) first leaves
     * any busy state that showVerifying set.
     */
    private void configureDefaultNav() {
        setBusy(false);
        resetButtons();
        setNextButtonText("");
        setBackAction(backToStartListener);
        backAction = backToStartListener;
    }

    private void configurePco2Nav() {
        setBusy(false);
        resetButtons();
        setNextButtonText("");
        setBackAction(pco2ContinueListener);
        backAction = pco2ContinueListener;
    }

    private void configureBillingVerifyNav() {
        setBusy(false);
        resetButtons();
        setNextButtonText("");
        setBackAction(verifyBillingListener);
        backAction = verifyBillingListener;
    }

    // While busy, the back key does nothing.
    @Override
    protected void setBusy(boolean busy) {
        if (busy) {
            backAction = null;
        }
        super.setBusy(busy);
    }

    private void configureNextNav() {
        // Outside the setup flow this hides the next button. Inside it, the middle button becomes
        // emergency dial.
        if (launchedNotByOobe) {
            hideNextButton();
        } else {
            setMiddleButton(R.string.emergency_dial, emergencyDialListener);
        }
    }

    private void configureWaitNav() {
        // While waiting, the back button is hidden outside the setup flow. Inside it, the back
        // button stays visible and the middle button offers emergency dial.
        if (launchedNotByOobe) {
            setBackButtonHidden(true);
        } else {
            setBackButtonHidden(false);
            showMiddleButton();
            setMiddleButtonText(R.string.emergency_dial);
            setMiddleAction(emergencyDialListener);
        }
    }

    private void configureRetryNav() {
        setBusy(false);
        resetButtons();
        setNextButtonText("");
        setBackAction(retryListener);
        backAction = retryListener;
    }

    private void configureRestartNav() {
        setMiddleButton(R.string.restart_phone, restartPhoneListener);
        setButtonStyle((Button) findViewById(R.id.suw_navbar_middle), 3);
    }

    private void configurePowerOffNav() {
        setMiddleButton(R.string.language_selection_dialog_btn_poweroff, powerOffListener);
        setButtonStyle((Button) findViewById(R.id.suw_navbar_middle), 3);
    }

    private void configurePowerOffOnly() {
        // Unlike configurePowerOffNav, this applies no button style and explicitly shows the back
        // button.
        setBackButtonHidden(false);
        showMiddleButton();
        setMiddleButtonText(R.string.language_selection_dialog_btn_poweroff);
        setMiddleAction(powerOffListener);
    }

    private void configureWifiNav() {
        // Goes through setNextAction, so onNumberReceived would also fire the Wi-Fi listener.
        setNextButtonHidden(false);
        setNextButtonText(R.string.use_wifi);
        setNextAction(useWifiListener);
        setNextButtonStyle(3);
    }

    private void configureActivateNowNav() {
        setNextButtonHidden(false);
        setNextButtonText(R.string.activate_now);
        setNextAction(activateNowListener);
    }

    private void configureSsnNextNav() {
        setNextButtonHidden(false);
        setNextButtonText(R.string.suw_next_button_label);
        setNextAction(ssnNextListener);
    }

    private void configureBillingNextNav() {
        setNextButtonHidden(false);
        setNextButtonText(R.string.suw_next_button_label);
        setNextAction(billingNextListener);
    }

    private void configurePco2NextNav() {
        setNextButtonHidden(false);
        setNextButtonText(R.string.suw_next_button_label);
        setNextAction(pco2NextListener);
    }

    private void configureDefaultNextNav() {
        setNextButtonHidden(false);
        setNextButtonText(R.string.suw_next_button_label);
        setNextAction(defaultNextListener);
    }

    /**
     * Sets pollLock on every call, but only starts a RetrieveStatusTask thread when none has been
     * created yet. The check runs under the pollLock monitor.
     */
    void startNumberPoll(final ContentResolver resolver) {
        synchronized (pollLock) {
            pollLock.set(true);
            if (numberPollThread != null) {
                return;
            }
        }

        numberPollThread = new Thread(new RetrieveStatusTask(this, resolver));
        numberPollThread.start();
    }

    final void registerPoaObserver() {
        // Does nothing if an observer is already held. The returned observer is kept so it can be
        // unregistered later.
        if (poaObserver == null) {
            Log.w(TAG, "registerPOAObserver");

            final ContentResolver resolver = getContentResolver();
            poaObserver = PoaHelper.registerPoaObserver(resolver, new ResolverCallback(this, resolver));
        }
    }

    private void unregisterPoaObserver() {
        // Runs even when no observer is registered.
        Util.setUserOperated(this);
        if (poaObserver != null) {
            Log.w(TAG, "unregisterPOAObserver");
            PoaHelper.unregisterPoaObserver(getContentResolver(), poaObserver);
            poaObserver = null;
        }
    }

    @Override
    public void finish() {
        // Each unregister call also invokes Util.setUserOperated, even if its resource was already
        // released.
        unregisterPoaObserver();
        unregisterSimReceiver();

        super.finish();
        Log.i(TAG, "finish");
    }

    final void hideKeyboard() {
        final View v = getCurrentFocus();
        // Does nothing when no view has focus.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Writes into information_text. An id of 0 clears it.
     */
    protected void setTitleRes(int textResId) {
        if (titleView != null) {
            if (textResId != 0) {
                titleView.setText(textResId);
            } else {
                titleView.setText("");
            }
        }
    }

    /**
     * Writes the same view as setTitleRes, not descriptionView, which holds the tips.
     */
    protected void setDescription(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    protected void setProgressShown(boolean shown) {
        // progressView is null until initViews runs, for example if the base class calls this
        // during super.onCreate.
        if (progressView != null) {
            progressView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        super.setProgressShown(shown);
    }

    private void registerSimReceiver() {
        // Registers only once for SIM_STATE_CHANGED broadcasts.
        if (simStateReceiver == null) {
            Log.d(TAG, "registerReceiver");
            simStateReceiver = new SimStateReceiver2(this);

            final IntentFilter filter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
            registerReceiver(simStateReceiver, filter);
        }
    }

    private void unregisterSimReceiver() {
        Util.setUserOperated(this);
        if (simStateReceiver != null) {
            Log.d(TAG, "unregisterReceiver");
            unregisterReceiver(simStateReceiver);
            simStateReceiver = null;
        }
    }

    @Override
    public void onNumberReceived(String number) {
        // Demo-mode entry: when the helper accepts the received number as its password, the
        // current next listener runs as if tapped, with a null view.
        if (demoModeHelper != null && demoModeHelper.handlePassword(number)) {
            if (nextAction != null) {
                nextAction.onClick(null);
            }
        }
    }

    @Override
    public void onDemoModeToggle() {
        if (demoModeHelper != null) {
            demoModeHelper.resetTapCount();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, even when backAction is null. Other keys go to the base
        // class.
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.d(TAG, "onKeyDown(" + keyCode + ")");
                if (backAction != null) {
                    backAction.onClick(null);
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Link built by buildBillingTip. Its URL is the annotation value, not a web address, and
     * clicks are handled in the app.
     */
    static class LinkSpan extends URLSpan {
        final PoaVzwActivity activity;

        public LinkSpan(PoaVzwActivity activity, String url) {
            super(url);
            this.activity = activity;
        }

        public void updateDrawState(TextPaint drawState) {
            super.updateDrawState(drawState);
            // Keeps the link color but drops the underline.
            drawState.setUnderlineText(false);
        }

        /**
         * For enter_billing, saves the current state, replaces it with a billing-UI state and
         * reruns updateFlow. With enterBillingFlag set, that shows the 5-character billing field
         * with the billing-verify back listener. Other URLs only hide the keyboard. Pending input
         * events on the text view are then cancelled, since its content has just been replaced.
         */
        public void onClick(View widget) {
            activity.hideKeyboard();

            String url = getURL();
            Log.w("OOBE_PoaVzwActivity", "onClick: " + url);

            if ("enter_billing".equals(url)) {
                activity.previousPoaValues = activity.poaValues;
                activity.poaValues = new PoaState("", "POA", "billing", "UI");
                Log.w("OOBE_PoaVzwActivity", "onClick: mPreviousPOAValues = " + activity.previousPoaValues + ", mPOAValues = " + activity.poaValues);

                activity.enterBillingFlag = true;
                activity.updateFlow();
            }

            widget.cancelPendingInputEvents();
        }
    }
}
