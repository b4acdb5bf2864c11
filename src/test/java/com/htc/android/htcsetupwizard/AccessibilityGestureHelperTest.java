/*
 * Robolectric tests of the two-finger hold on WelcomeActivity and of
 * AccessibilityGestureHelper.setTalkBackEnabled. Touch events are built by hand and dispatched to
 * the page. The main looper's clock is advanced with idleFor, so the hold's delayed steps run
 * without real waiting. Before each test, the shadow AccessibilityManager lists TalkBack and one
 * other service as installed, and the turn-off test checks against that list.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import com.htc.android.htcsetupwizard.activity.WelcomeActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Holding two fingers on the welcome page turns TalkBack on. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityGestureHelperTest {
    /**
     * Flattened package/class name, which the tests look for inside
     * ENABLED_ACCESSIBILITY_SERVICES.
     */
    private static final String TALK_BACK =
            "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";
    /**
     * A second installed service; its presence keeps accessibility on after TalkBack is removed.
     */
    private static final String OTHER = "com.example.reader/com.example.reader.ReaderService";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installTalkBack() {
        List<AccessibilityServiceInfo> installed = new ArrayList<>();
        installed.add(service(TALK_BACK));
        installed.add(service(OTHER));
        shadowOf(context.getSystemService(AccessibilityManager.class)).setInstalledAccessibilityServiceList(installed);
    }

    /**
     * The service is identified by the package and class set on the ResolveInfo's ServiceInfo.
     */
    private static AccessibilityServiceInfo service(String name) {
        ComponentName component = ComponentName.unflattenFromString(name);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = component.getPackageName();
        resolveInfo.serviceInfo.name = component.getClassName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(resolveInfo);
        return info;
    }

    private static WelcomeActivity welcome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        intent.putExtra("ActivityCode", 100);
        intent.putExtra("LaunchBySetupWizard", true);
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /**
     * Advances the looper's clock and runs every task due within that span, without sleeping.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String setting(String name) {
        return Settings.Secure.getString(context.getContentResolver(), name);
    }

    @Test
    public void holdingTwoFingersTurnsTalkBackOn() {
        WelcomeActivity page = welcome();
        touch(page, MotionEvent.ACTION_DOWN, 1);
        // ACTION_POINTER_DOWN with pointer index 1 in the index bits means the second finger goes
        // down while the first stays, giving a two-pointer event.
        touch(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        // After 2 s, the hold has spoken the continue_for_a11y string and shown the tips window.
        idleFor(2);
        assertEquals(page.getString(R.string.continue_for_a11y),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertTrue(tipsShown(page));
        // Four more seconds, 6 s of holding in all, complete the hold. TalkBack is added to the
        // enabled list, ACCESSIBILITY_ENABLED becomes 1 and the overlay service is started.
        idleFor(4);
        assertTrue(setting(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).contains(TALK_BACK));
        assertEquals("1", setting(Settings.Secure.ACCESSIBILITY_ENABLED));
        Intent overlay = shadowOf(page).getNextStartedService();
        assertEquals(TalkBackOverlayService.class.getName(), overlay.getComponent().getClassName());
    }

    @Test
    public void liftingAFingerBeforeTheWarningEndsLeavesTalkBackOff() {
        WelcomeActivity page = welcome();
        touch(page, MotionEvent.ACTION_DOWN, 1);
        touch(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        idleFor(2);
        // Both fingers lift during the warning. The tips close, and even after 10 s more nothing
        // is enabled and the page stays open.
        touch(page, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        touch(page, MotionEvent.ACTION_UP, 1);
        assertFalse(tipsShown(page));
        idleFor(10);
        assertNull(setting(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        assertNull(shadowOf(page).getNextStartedService());
        assertFalse(page.isFinishing());
    }

    @Test
    public void movingTheFingersApartCancelsTheHold() {
        WelcomeActivity page = welcome();
        touch(page, MotionEvent.ACTION_DOWN, 1);
        touch(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        // Pointer 1 moves from y 200 to 400 while pointer 0 stays at 200, since touch sets y to
        // 200 + moved × index. This spread cancels the hold.
        touch(page, MotionEvent.ACTION_MOVE, 2, 200);
        idleFor(10);
        assertFalse(tipsShown(page));
        assertNull(setting(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
    }

    @Test
    public void turningTalkBackOffKeepsAccessibilityOnlyForOtherInstalledServices() {
        new AccessibilityGestureHelper(context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                TALK_BACK + ":" + OTHER);
        // With both services enabled, turning TalkBack off leaves OTHER. Because OTHER is
        // installed, ACCESSIBILITY_ENABLED stays 1.
        AccessibilityGestureHelper.setTalkBackEnabled(context, false);
        assertEquals(OTHER, setting(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        assertEquals("1", setting(Settings.Secure.ACCESSIBILITY_ENABLED));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                TALK_BACK + ":com.example.gone/.Gone");
        // The short form .Gone comes back expanded to its full class name. Because that service is
        // not installed, ACCESSIBILITY_ENABLED becomes 0.
        AccessibilityGestureHelper.setTalkBackEnabled(context, false);
        assertEquals("com.example.gone/com.example.gone.Gone", setting(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        assertEquals("0", setting(Settings.Secure.ACCESSIBILITY_ENABLED));
    }

    /**
     * Looks through every view added to the page's window manager for one holding R.id.image,
     * which marks the tips window.
     */
    private static boolean tipsShown(Activity page) {
        ShadowWindowManagerImpl windows = Shadow.extract(page.getWindowManager());
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.image) != null) {
                return true;
            }
        }
        return false;
    }

    private static void touch(Activity page, int action, int pointers) {
        touch(page, action, pointers, 0);
    }

    /**
     * Builds one event with pointer ids 0 to pointers − 1, each 50 px right of the last starting
     * from x 100. It dispatches the event to the page and then recycles it.
     */
    private static void touch(Activity page, int action, int pointers, int moved) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 50 * i;
            // With moved 0, all pointers share y 200, so a plain touch never spreads the fingers
            // vertically.
            coords[i].y = 200 + moved * i;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        page.dispatchTouchEvent(event);
        event.recycle();
    }
}
