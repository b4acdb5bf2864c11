/*
 * Drives the TalkBack overlay service under Robolectric. Each test installs a callback that
 * records events, creates the service, and then checks four things: the views attached to the
 * window manager, the secure accessibility settings, the activities started, and whether the
 * service stopped itself. The listener is static on the service class, so it must be set before
 * Robolectric.buildService runs onCreate. The tests cover keeping TalkBack on, turning it off, the
 * tutorial showing on top of the task stack, and the case where no task is running.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import com.htc.android.htcsetupwizard.activity.TranslucentActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The overlay that asks whether to keep TalkBack on once it was switched on during setup. */
@RunWith(RobolectricTestRunner.class)
public class TalkBackOverlayServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records callback events in order as strings, so a test can compare the exact sequence with
     * List.of(...). JUnit builds a fresh instance per test method, so each test starts with an
     * empty list.
     */
    private final List<String> events = new ArrayList<>();

    private ServiceController<TalkBackOverlayService> show() {
        // The listener is installed before create(), so the overlay attached in onCreate already
        // reports to this test's list.
        TalkBackOverlayService.setListener(new OverlayCallback() {
            @Override
            public void onDismiss() {
                events.add("dismiss");
            }

            @Override
            public void onStateChanged(boolean finished) {
                events.add("state " + finished);
            }
        });
        // Only create() is run and no start command is sent, so the tests see only what onCreate
        // attaches and the actions triggered after it.
        return Robolectric.buildService(TalkBackOverlayService.class).create();
    }

    /**
     * Reads the views currently added to the window manager through its Robolectric shadow. The
     * overlay counts as shown while its view is in this list.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(WindowManager.class))).getViews();
    }

    @Test
    public void keepingTalkBackOnClosesTheOverlay() {
        ServiceController<TalkBackOverlayService> controller = show();
        TalkBackOverlayService service = controller.get();
        assertEquals(1, overlays().size());
        // An identity check: getInstance returns the very service object that was created.
        assertTrue(TalkBackOverlayService.getInstance() == service);

        // The single attached view is the overlay, so the enable button is looked up inside it.
        overlays().get(0).findViewById(R.id.button_enable).performClick();
        // Only the state callback with true fires. No dismiss event is recorded on this path.
        assertEquals(List.of("state true"), events);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopping itself does not remove the overlay view. Only destroy() empties the window list
        // and clears the static instance, as the next two asserts show.
        controller.destroy();
        assertTrue(overlays().isEmpty());
        assertNull(TalkBackOverlayService.getInstance());
    }

    @Test
    public void turningTalkBackOffSwitchesTheServiceOff() {
        // A flattened component name in package/class form, the format stored in
        // ENABLED_ACCESSIBILITY_SERVICES.
        String talkBack = "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, talkBack);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        TalkBackOverlayService service = show().get();
        overlays().get(0).findViewById(R.id.button_disable).performClick();
        assertEquals(List.of("state false"), events);
        // The disable button must strip this component from the enabled list and write 0 to
        // ACCESSIBILITY_ENABLED. The default of -1 in the next check would make the test fail if
        // the key were never written.
        assertFalse(Settings.Secure.getString(app.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).contains(talkBack));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, -1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void tutorialOnTopBringsUpTheTranslucentScreenAndDestroyClosesIt() {
        ServiceController<TalkBackOverlayService> controller = show();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.google.android.marvin.talkback",
                "com.google.android.marvin.talkback.tutorial.AccessibilityTutorialActivity");
        // Fakes one running task whose top activity is the TalkBack tutorial, so the service's
        // check of the top task finds it.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        controller.get().postAction();
        // Advancing 2200 ms of main-looper time lets any delayed check posted within that window
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        Intent translucent = shadowOf(app).getNextStartedActivity();
        assertEquals(TranslucentActivity.class.getName(), translucent.getComponent().getClassName());
        // Reaching the tutorial reports dismiss rather than a state change.
        assertEquals(List.of("dismiss"), events);

        TranslucentActivity screen = Robolectric.buildActivity(TranslucentActivity.class, translucent).setup().get();
        // TranslucentActivity keeps a static instance pointing at the launched screen. Destroying
        // the service then finishes that screen.
        assertTrue(TranslucentActivity.instance == screen);
        controller.destroy();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNoRunningTaskTheServiceKeepsWatchingForTheTutorial() {
        ServiceController<TalkBackOverlayService> controller = show();
        controller.get().postAction();
        // Only 200 ms pass and no task list is set, so no activity starts and the overlay stays
        // attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, overlays().size());
    }
}
