/*
 * Checks the carrier build's enable path for the TalkBack overlay. After the enable button is
 * clicked, the service first starts the Settings locale picker activity and keeps running. Only
 * after the main looper advances 300 ms does it report the finished state and stop itself. The
 * listener must be set before the service is created, and onDismiss is left empty because only
 * state changes are checked here.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** In the carrier build, keeping TalkBack on goes to the language picker before the overlay closes. */
@RunWith(RobolectricTestRunner.class)
public class TalkBackOverlayServiceVzwTest {
    @Test
    public void keepingTalkBackOnOpensTheLanguagePickerThenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Boolean> states = new ArrayList<>();
        TalkBackOverlayService.setListener(new OverlayCallback() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onStateChanged(boolean finished) {
                states.add(finished);
            }
        });
        TalkBackOverlayService service = Robolectric.buildService(TalkBackOverlayService.class).create().get();
        ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().get(0)
                .findViewById(R.id.button_enable).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.LocalePickerSetupWizard", picker.getComponent().getClassName());
        // Right after the click the service has not stopped yet: the stop comes later than the
        // picker launch.
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The state callback and the self-stop are only observed after this 300 ms advance of the
        // main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of(true), states);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
