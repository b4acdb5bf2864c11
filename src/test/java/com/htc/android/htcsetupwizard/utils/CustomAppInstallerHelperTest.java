/*
 * Runs CustomAppInstallerHelper.startInstallation against an install service registered in the
 * package manager. The wait then ends either through the CUSTOM_APP_INSTALLATION_FINISHED
 * broadcast or after two minutes of looper time. On the broadcast path the callback runs once,
 * isAppInstalled becomes true in the CustomAppInstallerHelper shared preferences, and the static
 * installing flag is cleared. The timeout path also runs the callback once and clears the flag,
 * but isAppInstalled stays false. In both tests the completed counter shows that the callback does
 * not run a second time.
 */
package com.htc.android.htcsetupwizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Installing the carrier's apps: the install service's finished broadcast ends the wait. */
@RunWith(RobolectricTestRunner.class)
public class CustomAppInstallerHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger completed = new AtomicInteger();
    /**
     * A second completion after the broadcast or the timeout would show up here as 2.
     */
    private final InstallCompletionCallback callback = new InstallCompletionCallback() {
        @Override
        public void onComplete() {
            completed.incrementAndGet();
        }
    };

    @Before
    public void installServicePresent() {
        // The service and a filter are both registered, so the package manager can resolve the
        // component the helper starts.
        ComponentName service = new ComponentName("com.htc.CustomizationSetup",
                "com.htc.CustomizationSetup.CustomAppInstallService");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(context.getPackageManager()).addIntentFilterForService(service, new IntentFilter());
    }

    private boolean installed() {
        return context.getSharedPreferences("CustomAppInstallerHelper", Context.MODE_PRIVATE)
                .getBoolean("isAppInstalled", false);
    }

    /**
     * The sleep gives other threads 100 ms to post work to the main looper, and the idle then runs
     * it. This way any timeout is queued before looper time is moved forward.
     */
    private static void waitForTimeoutThread() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void finishedBroadcastCompletesTheInstallOnce() throws Exception {
        new CustomAppInstallerHelper().startInstallation(context, callback, null);
        assertEquals("com.htc.CustomizationSetup.CustomAppInstallService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // isInstalling is static, so it reports the installation state without a helper instance
        // and is already true once the service has been started.
        assertTrue(CustomAppInstallerHelper.isInstalling());
        waitForTimeoutThread();

        // The finished broadcast is sent with the htc.permission.CUSTOM_APP_INSTALLATION
        // permission.
        context.sendBroadcast(new Intent("com.htc.intent.action.CUSTOM_APP_INSTALLATION_FINISHED"),
                "htc.permission.CUSTOM_APP_INSTALLATION");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed.get());
        assertTrue(installed());
        assertFalse(CustomAppInstallerHelper.isInstalling());
        // The timeout no longer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(1, completed.get());
    }

    @Test
    public void withoutTheBroadcastItCompletesAfterTwoMinutesUninstalled() throws Exception {
        new CustomAppInstallerHelper().startInstallation(context, callback, null);
        waitForTimeoutThread();
        // 119 seconds is just short of two minutes, so nothing has completed yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(0, completed.get());
        // Two more seconds, 121 in all, pass the two-minute mark. The callback runs once, and with
        // no broadcast isAppInstalled stays false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, completed.get());
        assertFalse(installed());
        assertFalse(CustomAppInstallerHelper.isInstalling());
    }
}
