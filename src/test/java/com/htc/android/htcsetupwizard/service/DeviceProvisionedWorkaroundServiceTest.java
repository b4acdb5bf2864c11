/*
 * Runs DeviceProvisionedWorkaroundService as an IntentService with one boot intent. It then reads
 * three "setup done" values back as one comma-joined string: Settings.Global DEVICE_PROVISIONED,
 * Settings.Secure USER_SETUP_COMPLETE and Settings.System setup_wizard_has_run. The tests change
 * component enabled states to show whether the wizards have finished. All three values are set
 * once this app's MainActivity is disabled. When googleSetupWizardComponent is enabled, the
 * service adds nothing, even with setup_wizard_has_run already at 1.
 */
package com.htc.android.htcsetupwizard.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At boot, completes the three "setup done" values when setup has clearly ended. */
@RunWith(RobolectricTestRunner.class)
public class DeviceProvisionedWorkaroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver settings = app.getContentResolver();

    /**
     * create() followed by handleIntent() runs the service's work on the test thread, so the
     * settings can be read right after.
     */
    private void runAtBoot() {
        Robolectric.buildIntentService(DeviceProvisionedWorkaroundService.class,
                new Intent(app, DeviceProvisionedWorkaroundService.class)).create().handleIntent();
    }

    /**
     * Each read falls back to 0, so an unset value shows as 0; for example, "0,0,1" means only
     * setup_wizard_has_run is set.
     */
    private String values() {
        return Settings.Global.getInt(settings, Settings.Global.DEVICE_PROVISIONED, 0) + ","
                + Settings.Secure.getInt(settings, Settings.Secure.USER_SETUP_COMPLETE, 0) + ","
                + Settings.System.getInt(settings, "setup_wizard_has_run", 0);
    }

    private void setEnabled(ComponentName component, boolean enabled) {
        app.getPackageManager().setComponentEnabledSetting(component, enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }

    @Test
    public void withNothingDoneTheValuesWaitForTheWizards() {
        // In a fresh environment MainActivity is enabled and nothing has been written, so the
        // service leaves everything at 0.
        runAtBoot();
        assertEquals("0,0,0", values());
        // Disabling this app's main screen is enough for all three values, including
        // setup_wizard_has_run, to be written on the next boot run.
        setEnabled(new ComponentName(app, MainActivity.class), false);
        runAtBoot();
        assertEquals("1,1,1", values());
    }

    @Test
    public void setupRunCountsOnlyOnceTheGoogleWizardIsOff() {
        // The component is registered first, so the package manager knows the component whose
        // enabled state is set next.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(Util.googleSetupWizardComponent);
        setEnabled(Util.googleSetupWizardComponent, true);
        Settings.System.putInt(settings, "setup_wizard_has_run", 1);
        runAtBoot();
        // While googleSetupWizardComponent is enabled, the two other values stay 0 even though
        // setup_wizard_has_run is already 1.
        assertEquals("0,0,1", values());
        setEnabled(Util.googleSetupWizardComponent, false);
        runAtBoot();
        // Disabling googleSetupWizardComponent lets the next boot run set the other two values.
        assertEquals("1,1,1", values());
    }
}
