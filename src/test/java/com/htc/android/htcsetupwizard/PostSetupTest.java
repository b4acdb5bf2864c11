/*
 * Checks PostSetup: once started, it finishes at once, sets setup_wizard_has_run to 1, disables
 * its own component and starts the home screen in a new task with the installed launcher made the
 * preferred home. Before each test the customization reader's cached instance is cleared and a
 * launcher activity with a MAIN/HOME/DEFAULT filter is registered, so there is a home choice to
 * record. preferredHomes reads back whatever was set as preferred. The other two tests cover an
 * update intent taking the place of going home and a customization that leaves the home choice
 * open.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The home screen that runs once after setup: it records setup as run and hands home on. */
@RunWith(RobolectricTestRunner.class)
public class PostSetupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    private final ComponentName launcher = new ComponentName("com.htc.launcher", "com.htc.launcher.Launcher");

    @Before
    public void launcherInstalled() {
        // Clearing the static inst forces the customization to be read afresh, so a table
        // installed in one test does not carry into the next.
        ReflectionHelpers.setStaticField(CustomizationReader.class, "inst", null);
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // CATEGORY_DEFAULT is needed because implicit activity starts match only filters with that
        // category.
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(launcher, home);
    }

    private List<ComponentName> preferredHomes() {
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> activities = new ArrayList<>();
        // Both lists are filled in place; a null package name asks for preferred activities of all
        // packages.
        pm.getPreferredActivities(filters, activities, null);
        return activities;
    }

    @Test
    public void marksSetupRunDisablesItselfAndGoesHome() {
        Activity activity = Robolectric.buildActivity(PostSetup.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "setup_wizard_has_run", 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, PostSetup.class)));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Exactly the registered launcher, and nothing else, ends up as the preferred home.
        assertEquals(List.of(launcher), preferredHomes());
    }

    @Test
    public void updateIntentEnablesTheUpdaterInsteadOfGoingHome() {
        // A CotaIntent extra makes PostSetup enable the updater's component, and no home start
        // follows.
        Intent launch = new Intent().putExtra("CotaIntent", new Intent("com.htc.cota.UPDATE"));
        Activity activity = Robolectric.buildActivity(PostSetup.class, launch).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(
                new ComponentName("com.htc.updater", "com.htc.updater.ui.CotaConfirmFullActivity")));
    }

    @Test
    public void customizationCanKeepTheHomeChoiceOpen() {
        // Set_HTC_Home set to no leaves no preferred home, so the user is still asked to choose.
        CustomizationTable.install("application_OOBE",
                CustomizationTable.settings("Default_Home_Config", "Set_HTC_Home", "no"));
        Robolectric.buildActivity(PostSetup.class).setup();
        assertTrue(preferredHomes().isEmpty());
    }
}
