/*
 * Robolectric test that the running wizard keeps ordered camera-button broadcasts from a receiver
 * registered for the same action and category, and stops doing so once MainActivity is destroyed.
 * The camera list counts what that receiver gets.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** While the wizard runs, camera button presses do not reach the camera app. */
@RunWith(RobolectricTestRunner.class)
public class AbortBroadcastReceiverTest {
    @Test
    public void cameraButtonIsSwallowedOnlyWhileTheWizardRuns() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> camera = new ArrayList<>();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CAMERA_BUTTON);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                camera.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_EXPORTED);
        ComponentsTest.installed(FunctionSupport.SYNCHRONOSS_OBJECT_ATT);

        ActivityController<MainActivity> wizard = Robolectric.buildActivity(MainActivity.class).setup();
        Intent press = new Intent(Intent.ACTION_CAMERA_BUTTON).addCategory(Intent.CATEGORY_DEFAULT);
        // Sent as an ordered broadcast, so a receiver that gets it first can abort it before the
        // test receiver runs.
        app.sendOrderedBroadcast(press, null);
        // Delivery is queued on the main looper, and idling runs it before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, camera.size());

        // Destroying the page drives the wizard's teardown, after which the same press reaches the
        // test receiver once.
        wizard.pause().stop().destroy();
        app.sendOrderedBroadcast(press, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, camera.size());
    }
}
