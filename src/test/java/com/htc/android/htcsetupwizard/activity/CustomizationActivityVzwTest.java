package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.htc.android.htcsetupwizard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier build's customization page: a waiting screen, then on through the PCO and prepaid checks. */
@RunWith(RobolectricTestRunner.class)
public class CustomizationActivityVzwTest {

    @Test
    public void showsTheWaitingScreenThenGoesOnWithoutASim() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomizationActivity.class)
                .putExtra("ActivityCode", 1).putExtra("LaunchBySetupWizard", true);
        CustomizationActivity page = Robolectric.buildActivity(CustomizationActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressbar).getVisibility());
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotEquals(Intent.ACTION_REQUEST_SHUTDOWN, started == null ? null : started.getAction());

        for (int i = 0; i < 300 && !page.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().hasExtra("isMvnoSupported"));
    }
}
