/*
 * Checks OtaVzwActivity launched as wizard step 33: the states chosen by the ota_required setting
 * or reached by timing out, the demo mode opened by tapping the text, the hand-over to
 * PoaVzwActivity when pco_value is 2, and the backup assistant check run on a worker after next.
 * Static fields of the page, its BaVerizonProcessActivity parent and VzwServicesManager outlive
 * one activity, so they are reset around every test. Backup assistant tests bind a fake service
 * through a VzwServicesManager before the page starts; without a bound service next skips the
 * check.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.VzwServicesManager;
import com.htc.android.htcsetupwizard.utils.PoaState;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The carrier activation page (code 33) and the backup assistant check it inherits. */
@RunWith(RobolectricTestRunner.class)
public class OtaVzwActivityVzwTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetProcessState() {
        // The static start time, backup assistant and service interface would otherwise carry over
        // from an earlier test in the same process; clearing them before and after gives each test
        // a fresh first page.
        ReflectionHelpers.setStaticField(OtaVzwActivity.class, "startTime", 0L);
        ReflectionHelpers.setStaticField(BaVerizonProcessActivity.class, "backupAssistant", null);
        ReflectionHelpers.setStaticField(VzwServicesManager.class, "baInterface", null);
    }

    /**
     * Builds a wizard launch for step 33; only baSupported and pco vary between tests, and pco -1
     * is what the tests use when no hand-over is wanted.
     */
    private Intent wizardIntent(boolean baSupported, int pco) {
        return new Intent(app, OtaVzwActivity.class).putExtra("ActivityCode", 33)
                .putExtra("LaunchBySetupWizard", true).putExtra("SelfFinishBackKeyPressed", false)
                .putExtra("LaunchByIcon", false).putExtra("LaunchedNotByOOBE", false)
                .putExtra("GoToNextStep", true).putExtra("IsNeedOTA", true)
                .putExtra("IsBuASupported", baSupported).putExtra("pco_value", pco);
    }

    private OtaVzwActivity start(Intent intent) {
        OtaVzwActivity page = Robolectric.buildActivity(OtaVzwActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    /**
     * Writes the ota_required value the page reads on start, then launches without backup
     * assistant and with pco -1; the value picks the state, such as -2 for the cold SIM text and 0
     * for the activated one.
     */
    private OtaVzwActivity start(int otaRequired) {
        Settings.System.putInt(app.getContentResolver(), "ota_required", otaRequired);
        return start(wizardIntent(false, -1));
    }

    private String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The worker runs on its own thread, so this sleeps 20 ms and drains the main looper up to 100
     * times (about 2 s), stopping as soon as page.worker is null.
     */
    private void waitForWorker(OtaVzwActivity page) throws InterruptedException {
        for (int i = 0; i < 100 && page.worker != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void activationWithoutAnswerTimesOutRestartRestartsAndUseWifiFinishesWithEleven() {
        OtaVzwActivity page = start(wizardIntent(false, -1));
        assertEquals(page.getString(R.string.vzw_phone_activation_wait_message), text(page, R.id.information_text));
        // Five minutes of looper time pass with no answer, which triggers the timeout: ota_result
        // becomes -3 and the buttons switch to restart and wifi.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(-3, Settings.System.getInt(page.getContentResolver(), "ota_result", 0));
        assertEquals(page.getString(R.string.ota_description_timeout), text(page, R.id.information_text));
        assertEquals(page.getString(R.string.restart_phone), text(page, R.id.suw_navbar_next));
        assertEquals(page.getString(R.string.language_selection_dialog_btn_wifi), text(page, R.id.suw_navbar_middle));
        assertEquals(View.VISIBLE, page.findViewById(R.id.suw_navbar_middle).getVisibility());
        page.findViewById(R.id.suw_navbar_next).performClick();
        // Restart asks PowerManager to reboot exactly once but does not finish the page.
        assertEquals(1, shadowOf(app.getSystemService(PowerManager.class)).getTimesRebooted());
        assertFalse(page.isFinishing());

        page.findViewById(R.id.suw_navbar_middle).performClick();
        assertTrue(page.isFinishing());
        // The wifi button leaves with result code 11.
        assertEquals(11, shadowOf(page).getResultCode());
    }

    @Test
    public void coldSimShowsItsTextPowerOffPowersOffAndBackGoesBack() {
        // ota_required -2 brings up the cold SIM state.
        OtaVzwActivity page = start(-2);
        assertEquals(page.getString(R.string.ota_description_cold_sim), text(page, R.id.information_text));
        assertEquals(page.getString(R.string.language_selection_dialog_btn_poweroff), text(page, R.id.suw_navbar_next));
        page.findViewById(R.id.suw_navbar_next).performClick();
        Intent shutdown = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_REQUEST_SHUTDOWN, shutdown.getAction());
        // The shutdown intent carries EXTRA_KEY_CONFIRM false; the default true in the lookup
        // makes a missing extra fail the check.
        assertFalse(shutdown.getBooleanExtra(Intent.EXTRA_KEY_CONFIRM, true));
        assertFalse(page.isFinishing());

        assertEquals(page.getString(R.string.suw_back_button_label), text(page, R.id.suw_navbar_back));
        page.findViewById(R.id.suw_navbar_back).performClick();
        assertTrue(page.isFinishing());
        // Back leaves with result code 2.
        assertEquals(2, shadowOf(page).getResultCode());
    }

    @Test
    public void activatedPhoneShowsItsNumberEmergencyCallStaysAndNextGoesOn() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234567");
        OtaVzwActivity page = start(0);
        // The number set as 5551234567 is shown as (555) 123-4567; startsWith allows more text
        // after the message.
        assertTrue(text(page, R.id.information_text).startsWith(
                page.getString(R.string.ota_description_success, "(555) 123-4567")));
        assertEquals(page.getString(R.string.emergency_dial), text(page, R.id.suw_navbar_middle));
        page.findViewById(R.id.suw_navbar_middle).performClick();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(page).getNextStartedActivity().getAction());
        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.suw_navbar_next).getVisibility());
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /**
     * Taps the information text the given number of times, then returns the dialog of the
     * demo_mode fragment, or null when none is shown; taps add up across calls on the same page,
     * so 9 then 1 makes 10.
     */
    private AlertDialog tapForDemoDialog(OtaVzwActivity page, int taps) {
        for (int i = 0; i < taps; i++) {
            page.findViewById(R.id.information_text).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag("demo_mode");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private void enterPassword(AlertDialog dialog, String password) {
        // Finds the dialog's EditText in its view tree, then idles the looper after the positive
        // button so the page's response runs.
        WizardPages.find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tenTapsAskForDemoPasswordCancelRestartsCountWrongThriceGoesOn() {
        OtaVzwActivity page = start(0);
        // Nine taps are not enough; the tenth opens the dialog.
        assertEquals(null, tapForDemoDialog(page, 9));
        AlertDialog dialog = tapForDemoDialog(page, 1);
        assertNotNull(dialog);
        // Cancelling starts the count over, so nine more taps again show nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, tapForDemoDialog(page, 9));
        dialog = tapForDemoDialog(page, 1);
        assertNotNull(dialog);
        enterPassword(dialog, "#CarrierDemoUnit#");
        // The right password starts the demo mode action.
        assertEquals("com.htc.settings.action.START_VERIZON_DEMO_MODE", shadowOf(page).getNextStartedActivity().getAction());

        OtaVzwActivity other = start(0);
        // Each wrong password brings up a new dialog, fetched as the latest one; after the third
        // wrong try the page finishes with RESULT_OK.
        enterPassword(tapForDemoDialog(other, 10), "wrong");
        enterPassword((AlertDialog) ShadowDialog.getLatestDialog(), "wrong");
        assertFalse(other.isFinishing());
        enterPassword((AlertDialog) ShadowDialog.getLatestDialog(), "wrong");
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }

    @Test
    public void pco2ActivationHandsOverToPoaPageAndPassesItsResultOn() {
        // With ota_required 0 and pco 2 the page hands over as soon as it starts, with no button
        // press.
        Settings.System.putInt(app.getContentResolver(), "ota_required", 0);
        OtaVzwActivity page = start(wizardIntent(false, 2));
        ShadowActivity.IntentForResult poa = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(100, poa.requestCode);
        assertEquals(PoaVzwActivity.class.getName(), poa.intent.getComponent().getClassName());
        // The PoaState passed along holds pco PCO2 and detail success.
        PoaState state = (PoaState) poa.intent.getSerializableExtra("poa_values");
        assertEquals("PCO2", state.pco);
        assertEquals("success", state.detail);
        assertFalse(poa.intent.getBooleanExtra("LaunchedNotByOOBE", true));

        // Whatever result code PoaVzwActivity returns, 12 here and 2 below, becomes this page's
        // own result code.
        shadowOf(page).receiveResult(poa.intent, 12, null);
        assertTrue(page.isFinishing());
        assertEquals(12, shadowOf(page).getResultCode());

        OtaVzwActivity back = start(wizardIntent(false, 2));
        shadowOf(back).receiveResult(shadowOf(back).getNextStartedActivityForResult().intent, 2, null);
        assertEquals(2, shadowOf(back).getResultCode());
    }

    private OtaVzwActivity startWithBackupAssistant(FakeBackupAssistantFixture service) {
        // A plain activity gives the services manager a context apart from the page under test.
        Activity wizard = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName component = new ComponentName("com.htc.vzwba", "com.htc.vzwba.ContactSyncService");
        // Registers a service component with an intent filter so the manager's bind resolves, and
        // routes that bind to the fixture.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter("com.htc.vzwba.contactsync"));
        shadowOf(app).setComponentNameAndServiceForBindService(component, service);
        VzwServicesManager services = new VzwServicesManager(wizard, true);
        // Starting the manager and idling the looper completes the bind before the page launches;
        // isBaFlow confirms it took.
        services.start(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(services.isBaFlow());
        // ota_required 1 together with IsBuASupported true gives a page whose next button runs the
        // backup assistant check.
        Settings.System.putInt(app.getContentResolver(), "ota_required", 1);
        return start(wizardIntent(true, -1));
    }

    @Test
    public void backupAssistantAccountLeadsToContactsRestore() throws InterruptedException {
        // With the fixture built from 1, the worker ends by starting the contacts restore page
        // with BAAccountExist true.
        OtaVzwActivity page = startWithBackupAssistant(new FakeBackupAssistantFixture(1));
        page.findViewById(R.id.suw_navbar_next).performClick();
        waitForWorker(page);
        ShadowActivity.IntentForResult restore = shadowOf(page).getNextStartedActivityForResult();
        // The restore page is started for result with request code 103, and its RESULT_OK finishes
        // this page with RESULT_OK.
        assertEquals(103, restore.requestCode);
        assertEquals(SyncRestoreContactsActivity.class.getName(), restore.intent.getComponent().getClassName());
        assertTrue(restore.intent.getBooleanExtra("BAAccountExist", false));
        shadowOf(page).receiveResult(restore.intent, Activity.RESULT_OK, null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void backupAssistantFailuresOfferRetryOrNoticeAndGoOn() throws InterruptedException {
        FakeBackupAssistantFixture service = new FakeBackupAssistantFixture(3);
        OtaVzwActivity page = startWithBackupAssistant(service);
        page.findViewById(R.id.suw_navbar_next).performClick();
        waitForWorker(page);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.retry), retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Changing the fixture's syncState before retrying makes the second check end in a new
        // dialog rather than the retry one again.
        service.syncState = 4;
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForWorker(page);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(failed == retry);
        assertFalse(page.isFinishing());
        // The negative button on this dialog lets setup go on, and the page finishes with
        // RESULT_OK.
        failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void withoutBackupAssistantServiceNextGoesStraightOn() {
        Settings.System.putInt(app.getContentResolver(), "ota_required", 1);
        // Backup assistant is marked supported but no service is bound, since the reset cleared
        // baInterface, so next finishes at once and no worker is created.
        OtaVzwActivity page = start(wizardIntent(true, -1));
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(null, page.worker);
    }
}
