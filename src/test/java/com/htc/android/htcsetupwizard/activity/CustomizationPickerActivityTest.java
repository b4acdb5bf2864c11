/*
 * Robolectric tests for the operator profile picker, launched as page 2 either by the wizard or
 * from the icon. start builds the page and gives it window focus, then advances the looper 1 s so
 * delayed startup work runs. simLoaded then sends the SIM loaded broadcast, after which the list
 * has an adapter. The tests check the result returned on Next, finishing on a customization
 * broadcast, and that an icon launch hands the choice to the setup service.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.htc.android.htcsetupwizard.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The operator profile picker (2), which lists the MVNO map's profiles once the SIM is loaded. */
@RunWith(RobolectricTestRunner.class)
public class CustomizationPickerActivityTest {

    /**
     * byIcon is passed as LaunchByIcon, which turns the Next button's label into Finish.
     */
    private static CustomizationPickerActivity start(boolean byIcon) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomizationPickerActivity.class)
                .putExtra("ActivityCode", 2).putExtra("LaunchBySetupWizard", true).putExtra("LaunchByIcon", byIcon);
        CustomizationPickerActivity page = Robolectric.buildActivity(CustomizationPickerActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    private static void simLoaded(Activity page) {
        page.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextWithoutAProfileGoesOnWithoutAPath() {
        CustomizationPickerActivity page = start(false);
        simLoaded(page);
        // Once the SIM is loaded the list has an adapter; pressing Next with no row picked
        // finishes with RESULT_OK and no profile path.
        assertNotNull(page.listView.getAdapter());
        page.findViewById(R.id.suw_navbar_next).performClick();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertFalse(shadowOf(page).getResultIntent().hasExtra("MnsProfilePath"));
    }

    @Test
    public void customizationAnnouncedClosesThePicker() {
        CustomizationPickerActivity page = start(false);
        page.sendBroadcast(new Intent("com.htc.intent.action.CUSTOMIZATION_CHANGE"), "htc.permission.CUSTOMIZATION_CHANGE");
        shadowOf(Looper.getMainLooper()).idle();
        // The customization broadcast alone closes the picker with RESULT_OK, even before any SIM
        // state arrives.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void openedFromTheIconItHandsTheChoiceToTheSetupService() {
        CustomizationPickerActivity page = start(true);
        assertEquals(page.getString(R.string.finish),
                ((Button) page.findViewById(R.id.suw_navbar_next)).getText().toString());
        simLoaded(page);
        page.findViewById(R.id.suw_navbar_next).performClick();

        // From the icon, Next shows a dialog and starts the setup service with LaunchByIcon set
        // instead of returning a path.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.htc.CustomizationSetup.SetupService", service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("LaunchByIcon", false));
    }
}
