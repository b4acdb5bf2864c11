/*
 * Runs AutoShutdownService under Robolectric and checks when it arms, cancels or fires its
 * one-hour alarm, and when it stops itself without one. start creates the service and sends it one
 * start command, then settles. settle drains both the main looper and the service handler's
 * looper, twice, so that work one looper posts to the other also runs. broadcast sends a screen on
 * or off intent and settles. Before each start, tests write OOBE_USER_OPERATED,
 * autoshutdown.oobe.operated or DEVICE_PROVISIONED to choose the path the service takes. The
 * static start flag is reset before each test, and any running service is destroyed after it.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import java.time.Duration;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

/** Shuts down a phone left untouched in setup with its screen off for an hour. */
@RunWith(RobolectricTestRunner.class)
public class AutoShutdownServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver settings = app.getContentResolver();
    /**
     * Shadow of the app's AlarmManager, which lets tests inspect the alarms the service schedules
     * and cancels.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private ServiceController<AutoShutdownService> controller;

    /** As in a fresh process: no earlier start of the service is remembered. */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(AutoShutdownService.class, "sIsStarted", false);
    }

    private AutoShutdownService start() {
        // Flags 0 and start id 1, sent with the controller's own intent.
        controller = Robolectric.buildService(AutoShutdownService.class).create().startCommand(0, 1);
        settle();
        return controller.get();
    }

    private void settle() {
        // Two rounds, so messages that one looper posts to the other during the first round are
        // also run.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The service's handler looper is idled as well as the main one, so messages posted to
            // either run.
            shadowOf(controller.get().handler.getLooper()).idle();
        }
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        settle();
    }

    private void stop() {
        // destroy runs the service's onDestroy. Nulling the field keeps the @After hook from
        // destroying the same controller a second time.
        controller.destroy();
        controller = null;
    }

    @After
    public void destroy() {
        if (controller != null) {
            stop();
        }
    }

    @Test
    public void untouchedSetupWithTheScreenOffForAnHourShutsDown() throws Exception {
        // With 0 here, the service keeps running and waits for the screen instead of stopping at
        // once.
        Settings.System.putInt(settings, "OOBE_USER_OPERATED", 0);
        AutoShutdownService service = start();
        // While the screen stays on, no alarm is set. Only the screen-off broadcast arms one.
        assertNull(alarms.peekNextScheduledAlarm());

        broadcast(Intent.ACTION_SCREEN_OFF);
        ScheduledAlarm timeout = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeout.type);
        // Exactly 3600000 ms (one hour) after the current elapsed-realtime clock, which does not
        // advance while loopers are only idled.
        assertEquals(SystemClock.elapsedRealtime() + 3600000L, timeout.triggerAtTime);
        // allowWhileIdle is true only when the alarm was set with an allow-while-idle call, so it
        // can fire in doze.
        assertTrue(timeout.allowWhileIdle);

        // Sending the stored PendingIntent directly delivers what the alarm would deliver when it
        // goes off.
        timeout.operation.send();
        settle();
        Intent shutdown = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", shutdown.getAction());
        // The default true makes this check fail if the extra is absent, so the shutdown request
        // must explicitly ask for no confirmation.
        assertFalse(shutdown.getBooleanExtra("android.intent.extra.KEY_CONFIRM", true));
        // After asking for shutdown, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void screenOnBeforeTheHourCancelsTheTimeout() {
        Settings.System.putInt(settings, "OOBE_USER_OPERATED", 0);
        start();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Screen on removes the pending alarm. The next screen off arms a new one, which leaves
        // exactly one scheduled again.
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void operatedOrProvisionedSetupIsLeftAlone() {
        Settings.System.putInt(settings, "OOBE_USER_OPERATED", 1);
        // With OOBE_USER_OPERATED already 1, the service stops at once and records 1 under its own
        // autoshutdown.oobe.operated key.
        AutoShutdownService service = start();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, Settings.System.getInt(settings, "autoshutdown.oobe.operated", 0));
        broadcast(Intent.ACTION_SCREEN_OFF);
        // A stopped service no longer reacts to screen off.
        assertNull(alarms.peekNextScheduledAlarm());
        // Stopped here, so the second start below gets a fresh controller.
        stop();

        // Both operated flags are reset to 0, so that only DEVICE_PROVISIONED = 1 can explain the
        // immediate stop below.
        Settings.System.putInt(settings, "autoshutdown.oobe.operated", 0);
        Settings.System.putInt(settings, "OOBE_USER_OPERATED", 0);
        Settings.Global.putInt(settings, Settings.Global.DEVICE_PROVISIONED, 1);
        assertTrue(shadowOf(start()).isStoppedBySelf());
    }

    @Test
    public void timeoutBeforeTheWizardEverRanDoesNotShutDown() throws Exception {
        // OOBE_USER_OPERATED is never written in this test, yet the service still runs and arms
        // the alarm on screen off.
        AutoShutdownService service = start();
        assertFalse(shadowOf(service).isStoppedBySelf());
        broadcast(Intent.ACTION_SCREEN_OFF);
        alarms.peekNextScheduledAlarm().operation.send();
        settle();
        // When the timeout fires in this state, no shutdown activity is started. Instead the
        // service marks setup as operated and stops itself.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, Settings.System.getInt(settings, "autoshutdown.oobe.operated", 0));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void carrierSetupOnItsWifiPageCountsAsOperated() {
        // The carrier setup package is installed and one of its activities is the top task. Under
        // these conditions the service marks setup as operated.
        ComponentsTest.installed(FunctionSupport.SYNCHRONOSS_OBJECT_ATT);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(FunctionSupport.SYNCHRONOSS_OBJECT_ATT,
                "com.synchronoss.dcs.DCSWifiNetworkSelector");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        Settings.System.putInt(settings, "OOBE_USER_OPERATED", 0);
        AutoShutdownService service = start();
        // Just after start the key is still 0. It turns 1 once the service looper has run up to
        // one second ahead.
        assertEquals(0, Settings.System.getInt(settings, "autoshutdown.oobe.operated", 0));

        shadowOf(service.handler.getLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(1, Settings.System.getInt(settings, "autoshutdown.oobe.operated", 0));
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Once setup counts as operated, screen off no longer arms an alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
