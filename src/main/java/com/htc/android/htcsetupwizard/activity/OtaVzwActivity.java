/*
 * Drives the Verizon over-the-air activation screen. It reads the activation status from the
 * system setting ota_required, shows a waiting, failure or success state, and moves the wizard on.
 * handleStatus turns each status into screen state and records it in ota_result. It can hand off
 * to PoaVzwActivity when PCO handling is on and the PCO value is 5, or when a success arrives with
 * PCO 2, and it queues messages on otaHandler. A static start time bounds the wait with timeout
 * message -11, which is cancelled once a final status (0, -1, -2, -3 or -4) arrives. The buttons
 * then act on the last status, and launchedNotByOobe chooses between the standalone and in-wizard
 * button layouts.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.callback.OtaCallback;
import com.htc.android.htcsetupwizard.utils.PcoHelper;
import com.htc.android.htcsetupwizard.utils.PoaHelper;
import com.htc.android.htcsetupwizard.utils.PoaState;
import com.htc.android.htcsetupwizard.utils.VzwDemoModeHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class OtaVzwActivity extends BaVerizonProcessActivity implements OtaCallback {
    private static final String TAG = "OOBE_OtaVzwActivity";
    /**
     * Deadline for reaching a final status: 15 minutes (900000 ms) on the PP model, otherwise 5
     * minutes (300000 ms).
     */
    private static final long otaTimeout = ProjectConfig.isModelPP ? (15 * 60 * 1000) : (5 * 60 * 1000);
    /**
     * Static, so it keeps its value across instances of this activity in the same process.
     * scheduleTimeout sets it only once, so later instances measure against the first start and do
     * not restart the deadline.
     */
    private static long startTime = 0;
    /**
     * True unless the launching intent passes LaunchedNotByOOBE=false. It selects the standalone
     * button layout and is what initialize() returns.
     */
    boolean launchedNotByOobe = true;

    private View progressView;
    boolean destroyed = false;
    VzwDemoModeHelper otaHelper;

    /**
     * Last status passed through handleStatus. It starts at 1, a waiting status, so it stays
     * non-final until a real status arrives; the back and middle buttons read it.
     */
    private int otaResult = 1;
    /**
     * PCO value from the intent extra pco_value, or -1 when the extra is absent. It only affects
     * the flow when PcoHelper.featureEnabled is set.
     */
    private int pcoValue = -1;

    @Override
    public void onNumberReceived(String otaNumber) {
        // Advances only when a helper exists and accepts the number; with a null helper the call
        // does nothing.
        if (otaHelper != null && otaHelper.handlePassword(otaNumber)) {
            handleNavigation(R.id.next);
        }
    }

    @Override
    public void onDemoModeToggle() {
        if (otaHelper != null) {
            otaHelper.resetTapCount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (otaHelper != null) {
            otaHelper.resetCountdown();
        }
    }

    /**
     * Defaults to 1 when the setting is unset, so a missing setting is handled as a waiting status
     * rather than as success (0).
     */
    public static int getOtaRequired(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "ota_required", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        Intent nIntent = getIntent();
        if (nIntent != null) {
            // Extras are read before super.onCreate, so the field already holds the intent value
            // if the base class consults initialize() while it is being created.
            launchedNotByOobe = nIntent.getBooleanExtra("LaunchedNotByOOBE", true);
            pcoValue = nIntent.getIntExtra("pco_value", -1);
            Log.i(TAG, "mbLaunchedNotByOOBE = " + launchedNotByOobe + ", mPcoValue = " + pcoValue);
        }
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        progressView = findViewById(R.id.progressing);
        TextView progressText = (TextView) findViewById(R.id.progressing_text);
        if (progressText != null) {
            progressText.setText(R.string.phone_activating);
        }

        setTitleRes(R.string.ota_title_need_ota);
        if (launchedNotByOobe) {
            setNextButtonText(R.string.ok);
        } else {
            Util.showSuwHeader(this);
        }
        setMiddleButtonText(R.string.emergency_dial);
        setupNavigation();
        setNextButtonHidden(false);
        setBackButtonHidden(true);
        Log.i(TAG, "############## End of initial 1 #################" + getOtaRequired(this));
        // The current status is handled before the timeout is scheduled, so a status that is
        // already final skips the timer in scheduleTimeout.
        showProgressDialog();

        //check OTA required
        if (getOtaRequired(OtaVzwActivity.this) != 0) {
            // Progress is shown for every nonzero ota_required value.
            setProgressShown(true);
        }
        Log.i(TAG, "############## End of initial 2 #################");

        scheduleTimeout();
    }

    /**
     * Receives message 1 half a second after a waiting status, the status code itself after a
     * shown failure or success, and -11 for the timeout.
     */
    Handler otaHandler = new OtaVzwHandler(this);

    @Override
    protected void onDestroy() {
        // Marks the activity as gone, drops the settings observer and clears otaFlag, which was
        // set when activation was requested.
        destroyed = true;
        unregisterObserver();
        otaFlag.set(false);
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void finish() {
        // Releasing the observer here stops updates as soon as the activity closes, not only on
        // destroy. unregisterObserver nulls its field, so a second call from onDestroy does
        // nothing.
        unregisterObserver();
        super.finish();
        Log.i(TAG, "finish");
    }

    @Override
    protected void handleNavigation(int id) {
        switch (id) {
        default:
            super.handleNavigation(id);
            break;

        case R.id.suw_navbar_more:
            Util.startEmergencyCall(this);
            break;

        // Failure statuses set result code 11 and then advance. Success (0) places an emergency
        // call and stays on this screen. Any other status advances unchanged. None of this runs
        // when launchByIcon is set or initialize() returns true.
        case R.id.suw_navbar_middle:
            // initialize() returns launchedNotByOobe, so the status checks only run inside the
            // wizard and not when launched by icon.
            if (!launchByIcon && !initialize()) {
                if (otaResult == -1
                        || otaResult == -2
                        || otaResult == -4
                        || otaResult == -3) {
                    setResultCode(11);
                } else if (otaResult == 0) {
                    Util.startEmergencyCall(this);
                    break;
                }
            }

            super.handleNavigation(R.id.next);
            break;

        case R.id.back:
            // Back shuts the device down on failure statuses -1, -2 or -4 and reboots it on
            // timeout -3. Any other status, success included, takes the normal back navigation.
            if (otaResult == -1
                    || otaResult == -2
                    || otaResult == -4) {
                Util.shutdownDevice(this);
            } else if (otaResult == -3) {
                Util.rebootDevice(this);
            } else {
                super.handleNavigation(id);
            }
            break;
        }
    }

    private void scheduleTimeout() {
        // Message -11 is the timeout signal for otaHandler. It is only queued while the status is
        // non-final.
        if (isFinalStatus(otaResult)) {
            // already in a final status, no need to check timeout
            return;
        }
        // Only the first scheduling in the process sets the start time. Example with the 5 minute
        // timeout: an instance created 2 minutes after the first one queues -11 with a 3 minute
        // delay.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        Log.i(TAG, "elapsedTime = " + elapsedTime);

        if (elapsedTime < otaTimeout) {
            otaHandler.sendEmptyMessageDelayed(
                    -11,
                    otaTimeout - elapsedTime);
        } else {
            // The deadline has already passed, so the timeout is queued without delay.
            otaHandler.sendEmptyMessage(-11);
        }
    }

    private static boolean isFirstOta() {
        final String key = "gsm.cdma.first.ota";
        final String value = SystemProperties.get(key);
        Log.w(TAG, key + ": " + value);
        // An unset property or the value 1 counts as the first activation; any other value picks
        // the activated-SIM text in buildDescription.
        return TextUtils.isEmpty(value) || "1".equals(value);
    }

    final void showProgressDialog() {
        int ota_req = getOtaRequired(this);
        Log.i(TAG, "OtaVzwActivity.OTA_REQ = " + ota_req);
        // The raw ota_required value is used directly as the status code.
        handleStatus(ota_req);
    }

    /**
     * @return True if error PCO value is handled; otherwise cold sim flow.
     */
    private boolean handlePco5() {
        boolean ret = false;

        if (poaSupported) { // POA supported
            if (poaValues != null) {
                // When a POA state is known, there are three outcomes. POA with a pending order
                // opens the POA page. POA with subState none returns false, so handleStatus
                // continues as cold SIM. Any other state returns true and leaves the screen
                // unchanged.
                if ("POA".equals(poaValues.state)) {
                    unregisterObserver();
                    // only display poa page when exist pending order
                    if (!"none".equals(poaValues.subState)) {
                        Log.i(TAG, "PCO_5 with pending order: " + poaValues.subState);
                        // The timeout is cancelled because the screen hands over to the POA page.
                        // That page's result comes back through onActivityResult with request code
                        // 100.
                        otaHandler.removeMessages(-11);
                        Intent intent = new Intent(this, PoaVzwActivity.class);
                        intent.putExtra("LaunchedNotByOOBE", launchedNotByOobe);
                        intent.putExtra("poa_values", poaValues);
                        boolean gotoNext = getIntent().getBooleanExtra("GoToNextStep", true);
                        intent.putExtra("GoToNextStep", gotoNext);
                        startActivityForResult(intent, 100);
                        ret = true;
                    } else { // treat PCO_5 without order as cold sim
                        Log.i(TAG, "treat PCO_5 without pending order as COLD_SIM");
                    }
                } else {
                    Log.w(TAG, "state: " + poaValues.state);
                    ret = true;
                }
            } else {
                // No POA state yet: blank the progress text, show progress, and wait for updates
                // through the observer and a background check. Returning true stops handleStatus
                // from treating the case as cold SIM.
                TextView progressText = (TextView) findViewById(R.id.progressing_text);
                if (progressText != null) {
                    progressText.setText("");
                }

                setProgressShown(true);

                registerObserver();
                startActivationThread(getContentResolver());

                ret = true;
            }
        } else {
            Log.i(TAG, "POA is not supported, treat PCO_5 as COLD_SIM");
            // Without POA support nothing is awaited, so the observer is dropped and false lets
            // handleStatus continue with status -2.
            unregisterObserver(); // just remove callback
            // then proceed to cold sim
        }

        return ret;
    }

    /**
     * Set to true on every activation request and cleared in onDestroy. It also serves as the lock
     * for the thread check.
     */
    AtomicBoolean otaFlag = new AtomicBoolean();
    /**
     * POA state read by handlePco5; while it is null, handlePco5 starts waiting for it instead of
     * deciding.
     */
    PoaState poaValues = null;
    Thread activateThread;

    void startActivationThread(ContentResolver cr) {
        synchronized (otaFlag) {
            otaFlag.set(true);
            // Only the first call creates a thread; later calls only set the flag again.
            if (activateThread != null) {
                return;
            }
        }

        activateThread = new Thread(new PoaCheckRunnable(this, cr));
        activateThread.start();
    }

    private ContentObserver settingsObserver;
    private void registerObserver() {
        // Registers at most once. The saved observer is the one unregisterObserver later passes
        // back to PoaHelper.
        if (settingsObserver == null) {
            ContentResolver cr = getContentResolver();
            settingsObserver = PoaHelper.registerPoaObserver(cr,
                    new OtaVzwPoaCallback(this, cr));
        }
    }

    private void unregisterObserver() {
        if (settingsObserver != null) {
            PoaHelper.unregisterPoaObserver(getContentResolver(), settingsObserver);
            settingsObserver = null;
        }
    }

    private boolean isPcoRetryable() {
        // PCO values -2, -1, 0, 2 and 4 qualify, and 3 qualifies only off the PP model. The
        // success and failed branches of handleStatus use this set to decide whether to update the
        // screen.
        return pcoValue == -2
                || pcoValue == -1
                || pcoValue == 0
                || pcoValue == 2
                || (3 == pcoValue && !ProjectConfig.isModelPP)
                || 4 == pcoValue;
    }

    private boolean isFinalStatus(int status) {
        switch (status) {
        case -4:
        case -3:
        case -2:
        case -1:
        case 0:
            return true;
        }
        return false;
    }

    void handleStatus(int status) {
        // Every status is stored in ota_result before PCO handling, so the setting keeps the raw
        // status even when PCO 5 later turns it into -2.
        Settings.System.putInt(getContentResolver(), "ota_result", status);

        // handle PCO-5
        if (PcoHelper.featureEnabled) {
            if (5 == pcoValue) {
                if (handlePco5()) {
                    return;
                }
                // PCO 5 that the POA path does not take becomes cold SIM. Example: status 0 with
                // PCO 5 and POA unsupported ends as -2.
                status = -2;
            }
        }

        otaResult = status;
        if (isFinalStatus(status)) {
            // Cancelling here means the -11 timeout cannot fire after a final result has been
            // shown.
            otaHandler.removeMessages(-11);
        }

        switch (status) {
        case 1:
        case 2:
            setInformationResId((ProjectConfig.isModelPP)
                    ? R.string.vzw_phone_activation_wait_message_prepaid
                    : R.string.vzw_phone_activation_wait_message);

            // Each waiting status queues message 1 again, half a second later.
            otaHandler.sendEmptyMessageDelayed(1, 500L);
            Log.i(TAG, "checkStatus() TRY_AGAIN");
            break;

        case -1:
            // With PCO handling on and a PCO outside the retryable set, the status is recorded but
            // the screen and buttons stay as they are. Example: PCO 3 on the PP model.
            if (PcoHelper.featureEnabled && !isPcoRetryable()) {
                Log.i(TAG, "checkStatus() FAILED, pco = " + pcoValue);
                break;
            }

            setInformationResId(R.string.ota_description_failed);
            showFailure();
            otaHandler.sendEmptyMessage(-1);
            Log.i(TAG, "checkStatus() FAILED");
            break;

        case -4:
        case -2:
            // With PCO handling on, -2 and -4 update the screen only for PCO -2, -1 or 5. PCO 5
            // reaches this branch after handlePco5 returned false.
            if (PcoHelper.featureEnabled
                    && pcoValue != -2
                    && pcoValue != -1
                    && pcoValue != 5) {
                Log.i(TAG, "checkStatus() COLD_SIM, pco = " + pcoValue);
                break;
            }

            setInformationResId(R.string.ota_description_cold_sim);
            showFailure();
            otaHandler.sendEmptyMessage(-2);
            Log.i(TAG, "checkStatus() COLD_SIM");
            break;

        case 3:
            setInformationResId((ProjectConfig.isModelPP)
                    ? R.string.vzw_phone_activation_wait_message_prepaid
                    : R.string.vzw_phone_activation_wait_message);

            otaHandler.sendEmptyMessageDelayed(1, 500L);
            Log.i(TAG, "checkStatus() INITIAL");
            break;

        case -3:
            // Timeout is shown whatever the PCO value is.
            setInformationResId(R.string.ota_description_timeout);
            showFailure();
            otaHandler.sendEmptyMessage(-3);
            Log.i(TAG, "checkStatus() TIMEOUT");
            break;

        case 0:
            if (PcoHelper.featureEnabled && !isPcoRetryable()) {
                Log.i(TAG, "checkStatus() SUCCESS, pco = " + pcoValue);
                break;
            }

            // jump to PCO-2 activity if needed
            if (2 == pcoValue) {
                // Success with PCO 2 opens the POA page with a fixed PCO2 success state instead of
                // showing the success text.
                Intent intent = new Intent(this, PoaVzwActivity.class);
                intent.putExtra("LaunchedNotByOOBE", launchedNotByOobe);
                PoaState state = new PoaState("PCO2", "POA", "new", "success");
                intent.putExtra("poa_values", state);
                boolean gotoNext = getIntent().getBooleanExtra("GoToNextStep", true);
                intent.putExtra("GoToNextStep", gotoNext);
                startActivityForResult(intent, 100);
                Log.i(TAG, "checkStatus() SUCCESS, PCO-2");
                break;
            }

            String phone = Util.getFormattedLine1Number(this);
            setInformationText(buildDescription(this, phone));

            showSuccess();
            otaHandler.sendEmptyMessage(0);
            Log.i(TAG, "checkStatus() SUCCESS");
            break;

        default:
            break;
        }
    }

    public static CharSequence buildDescription(Context context, String number) {
        // The result is HTML: the activation message filled with the number, a blank line, the
        // disclosure note in red, a blank line, then the location note.
        int resId = isFirstOta()
                ? R.string.ota_description_success
                : R.string.ota_description_activated_sim;
        String desc = Util.concat("<font color=\"red\">",
                context.getString(R.string.ota_description_disclosure_note),
                "</font>");
        desc = Util.concat(context.getString(resId, number),
                "<br><br>",
                desc,
                "<br><br>",
                context.getString(R.string.ota_description_location));
        return Html.fromHtml(desc);
    }

    private void showSuccess() {
        setBackButtonHidden(false);
        if (launchedNotByOobe) {
            // Outside the wizard, success leaves only Back visible.
            setMoreButtonHidden(true);
            setNextButtonHidden(true);
            updateNavigation();
        } else {
            // In the wizard an activated phone goes on by Next.
            setNextButtonHidden(false);
            setMiddleButton(R.string.emergency_dial, this);
        }
    }

    private void showFailure() {
        // Outside the wizard, failure leaves only Back, which shuts down or reboots as
        // handleNavigation decides.
        if (launchedNotByOobe) {
            setMoreButtonHidden(true);
            setNextButtonHidden(true);
            setBackButtonHidden(false);
            updateNavigation();
        } else {
            hideMiddleButton();
            setNavigationState(3);
            // The label follows otaResult, which handleStatus sets before calling showFailure:
            // restart for timeout -3, power off for the other failures.
            setNextButtonLabel(otaResult == -3
                    ? R.string.restart_phone
                    : R.string.language_selection_dialog_btn_poweroff);
            // The middle button is relabeled for Wi-Fi. Its press still goes through the
            // suw_navbar_middle case, which on a failure status sets result code 11 and advances.
            setMiddleButton(R.string.language_selection_dialog_btn_wifi, this);
            setButtonState((Button) findViewById(R.id.suw_navbar_middle), 3);
        }
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
        Log.d(TAG, "onActivityResult nRequestCode = " + nRequestCode + ", nResultCode = " + nResultCode);
        super.onActivityResult(nRequestCode, nResultCode, data);
        // Request code 100 covers both POA launches. RESULT_BACK_KEY means the user came back
        // from the POA page. Any other result is passed on and the wizard advances.
        if (100 == nRequestCode) {
            if (HTCSetupWizardConstants.RESULT_BACK_KEY == nResultCode) {
                super.handleNavigation(R.id.back);
            } else {
                setResultCode(nResultCode);
                // goto next
                super.handleNavigation(R.id.next);
            }
        }
    }

    @Override
    protected void setProgressShown(boolean shown) {
        // The local progress view may be missing from the layout, hence the null check; the base
        // class is told either way.
        if (progressView != null) {
            progressView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        super.setProgressShown(shown);
    }

    @Override
    protected boolean initialize() {
        // Returns true outside the wizard, which makes the middle button skip its status checks.
        return launchedNotByOobe;
    }

    /**
     * When false, PCO 5 always falls through to the cold-SIM status.
     */
    static boolean poaSupported = true;
}
