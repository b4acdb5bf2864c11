/*
 * Robolectric tests for the customization page launched as wizard page 1, which starts a setup
 * service from the customization setup package and finishes once it is told the customization
 * changed. Each test installs that package in the shadow PackageManager and builds the page
 * through start. It then talks to the page with broadcasts, most sent under the customization
 * permission, and idles the main looper after each. Results worked out on a background thread are
 * awaited by waitForFinish, which alternates short sleeps with looper idles. Long service timeouts
 * are reached by advancing the looper clock, and started or stopped services are read back from
 * the shadow application in order.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.htc.migration.MigrationSystemStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/** The customization page (1): it runs the carrier's setup service and waits for its answer. */
@RunWith(RobolectricTestRunner.class)
public class CustomizationActivityTest {
    /**
     * Passed with the broadcasts that play the setup package's side; the SIM state broadcasts are
     * sent without it.
     */
    private static final String PERMISSION = "htc.permission.CUSTOMIZATION_CHANGE";
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
    }

    /**
     * Registers a package under the setup package's name so the page finds it installed.
     */
    private static void installCustomizationSetup() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.htc.CustomizationSetup";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Changes the given intent in place by setting the component, page code 1 and the wizard flag,
     * then creates, starts and resumes the page.
     */
    private static CustomizationActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), CustomizationActivity.class)
                .putExtra("ActivityCode", 1).putExtra("LaunchBySetupWizard", true);
        return Robolectric.buildActivity(CustomizationActivity.class, intent).setup().get();
    }

    /** The result is worked out on a thread, then set on the main thread. */
    private static void waitForFinish(Activity page) throws InterruptedException {
        // Polls up to 300 times, about 3 s of real time, idling after each sleep so the result
        // posted from the thread can run and set isFinishing; it returns quietly when time runs
        // out and leaves the check to the caller.
        for (int i = 0; i < 300 && !page.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent nextSetupService() {
        // Takes the next service from the shadow application's queue of started services and
        // checks it is the setup service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.htc.CustomizationSetup.SetupService", service.getComponent().getClassName());
        return service;
    }

    private static void broadcast(Activity page, Intent intent, String permission) {
        // Sends through the page's context with an optional permission, then idles so the page's
        // receivers run before the caller asserts.
        page.sendBroadcast(intent, permission);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void simState(Activity page, String state) {
        // Sends the platform SIM state change with only the ss extra and no permission.
        broadcast(page, new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", state), null);
    }

    @Test
    public void setupServiceRunsUntilItAnnouncesTheCustomizationThenStops() throws Exception {
        installCustomizationSetup();
        CustomizationActivity page = start(new Intent());
        Intent service = nextSetupService();
        // A plain start gives the service no customization reason.
        assertFalse(service.hasExtra("com.htc.CUSTOMIZED_REASON"));
        assertFalse(page.isFinishing());

        broadcast(page, new Intent("com.htc.intent.action.CUSTOMIZATION_CHANGE"), PERMISSION);
        waitForFinish(page);
        // After the change broadcast the page finishes with RESULT_OK and stops the same service
        // it started.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("com.htc.CustomizationSetup.SetupService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void silentSetupServiceTimesOutAfterFourMinutesUnlessRilIsReset() throws Exception {
        installCustomizationSetup();
        CustomizationActivity page = start(new Intent());
        // Worked timeline: 200 s, then a reset broadcast, then 200 s more, for 400 s in total,
        // which is past four minutes. The page is still open, so the reset restarted the wait. 41
        // s later, 241 s after the reset and past 240 s, the page finishes with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        broadcast(page, new Intent("com.htc.CustomizationSetup.action.resetril"), PERMISSION);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        waitForFinish(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void pickerRequestOpensThePickerAndItsChoiceRestartsTheService() {
        installCustomizationSetup();
        CustomizationActivity page = start(new Intent());
        // Drains the first service start so that the next one read is the restart.
        nextSetupService();
        broadcast(page, new Intent("com.htc.action.CustomizationPicker"), PERMISSION);

        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(CustomizationPickerActivity.class.getName(), picker.getComponent().getClassName());
        // Returning a profile path from the picker restarts the service with that path and without
        // the CSL flag.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("MnsProfilePath", "b.xml"));
        Intent service = nextSetupService();
        assertEquals("b.xml", service.getStringExtra("MnsProfilePath"));
        assertFalse(service.hasExtra("IsCSLProfile"));
        // Without the CSL map no CSL page is opened.
        broadcast(page, new Intent("com.htc.action.CSL"), PERMISSION);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void lockedSimShowsUnlockingUntilLoadedAndMismatchedPrivateStatesAreDropped() {
        installCustomizationSetup();
        CustomizationActivity page = start(new Intent());
        // Slot 0 is ready while two broadcasts claim LOCKED: the private state broadcast and a
        // platform one tagged with phone 1. Neither leads to a dialog within 4 s of looper time.
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        broadcast(page, new Intent("com.htc.oobe.sim_state_changed").putExtra("ss", "LOCKED"), PERMISSION);
        broadcast(page, new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOCKED").putExtra("phone", 1), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ShadowDialog.getLatestDialog());

        // A plain platform LOCKED broadcast shows the unlocking dialog within 4 s of looper time,
        // and LOADED dismisses it.
        simState(page, "LOCKED");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Dialog unlocking = ShadowDialog.getLatestDialog();
        assertTrue(unlocking.isShowing());
        simState(page, "LOADED");
        assertFalse(unlocking.isShowing());
    }

    @Test
    public void simPropertiesDialogAsksForASimAndTellsTheSetupPackage() {
        // Sets ro.propbysim to 1 before the page is created; with the SIM absent, the page then
        // shows the SIM dialog.
        ShadowSystemProperties.override("ro.propbysim", "1");
        installCustomizationSetup();
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        CustomizationActivity page = start(new Intent());
        simState(page, "ABSENT");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Without a SIM the neutral button is disabled, leaving only the negative choice.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());

        // Declining stores 2 and broadcasts the cancel action addressed to the setup package
        // alone.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, CustomizationActivity.getConfirmSingleCidDialog(page));
        Intent cancel = lastBroadcast();
        assertEquals("com.htc.CustomizationSetup.action.cancelSystemPropBySIM", cancel.getAction());
        assertEquals("com.htc.CustomizationSetup", cancel.getPackage());

        // ABSENT then LOADED brings the dialog back with the neutral button enabled; confirming
        // stores 1 and broadcasts the apply action.
        simState(page, "ABSENT");
        simState(page, "LOADED");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CustomizationActivity.getConfirmSingleCidDialog(page));
        assertEquals("com.htc.CustomizationSetup.action.applySystemPropBySIM", lastBroadcast().getAction());
    }

    /**
     * Returns the most recent broadcast the shadow application recorded, so at least one must have
     * been sent.
     */
    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void firmwareUpdateMigratesDataThenRunsTheServiceOnceTheMigrationIsAnnounced() throws Exception {
        installCustomizationSetup();
        List<String> migrations = new ArrayList<>();
        // Binder returned when the page binds to the setup package's migration component. It
        // records each action and echoes it back as a broadcast under the permission, which the
        // page waits for before starting the setup service.
        MigrationSystemStub migration = new MigrationSystemStub() {
            {
                // Attaching itself under the interface descriptor lets an in-process
                // queryLocalInterface return this object, so the page calls migrateData on it
                // directly.
                attachInterface(this, "com.htc.htcmigration.IMigrationSystem");
            }

            @Override
            public void migrateData(String action) {
                migrations.add(action);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action), PERMISSION);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        // Any bind to this component name receives the binder above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.htc.CustomizationSetup", "com.htc.htcmigration.MigrationSystem"), migration);
        // A firmware-update start that asks for both migration and customization.
        start(new Intent().putExtra("com.htc.CUSTOMIZED_REASON", "com.htc.FOTA_UPGRADE")
                .putExtra("RunFotaMigration", true).putExtra("RunFotaCustomization", true));

        Intent service = null;
        // Polls about 3 s, idling each pass and draining started services until one whose class
        // ends in SetupService appears; other started services are skipped.
        for (int i = 0; i < 300 && service == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; service == null
                    && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                service = started.getComponent().getClassName().endsWith("SetupService") ? started : null;
            }
        }
        // Exactly one migration action ran, and the setup service received the update reason.
        assertEquals(Collections.singletonList("com.htc.intent.action.FOTA_MIGRATION"), migrations);
        assertEquals("com.htc.FOTA_UPGRADE", service.getStringExtra("com.htc.CUSTOMIZED_REASON"));

        // With nothing to customize it goes on at once.
        CustomizationActivity page = start(new Intent().putExtra("com.htc.CUSTOMIZED_REASON", "com.htc.FOTA_UPGRADE"));
        // This start passes only the reason, without the two run flags, so the page must finish
        // and leave the queue of started services empty.
        waitForFinish(page);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
