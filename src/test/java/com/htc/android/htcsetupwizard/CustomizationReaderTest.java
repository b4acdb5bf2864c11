/*
 * Checks CustomizationReader's answers against tables served by the CustomizationTable provider.
 * Each test installs the tables it needs, builds a reader over the Robolectric application, and
 * then asserts the reader's step, switch, account and locale answers. One reader is also built
 * before any install, to cover a device that has no provider at all.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wizard's customization, read from the device's customization settings provider. */
@RunWith(RobolectricTestRunner.class)
public class CustomizationReaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsStepsAndSwitchesFromTheWizardTable() {
        // The values mix cases on purpose: the asserts below read "No", "NO", "yes" and "Yes" as
        // yes/no, while "maybe" is neither and leaves its switch at -1.
        CustomizationTable.install("application_OOBE", CustomizationTable.settings(
                "Step_Config", "Time_Zone", "No",
                "Step_Config", "Htc_Account", "yes",
                "Data_Connection_Config", "Show_Mobile", "NO",
                "Wifi_Connectivity", "Default", "Yes",
                "Data_Collection_Config", "Check_Usage_Data", "maybe",
                "Data_Collection_Config", "Combined_Page", "yes",
                "Mobile_Data_Config", "Default", "no"));
        CustomizationReader reader = new CustomizationReader(context);

        // Per these asserts, code 13 reads the Time_Zone entry and code 201 reads the Htc_Account
        // entry. An entry marks its step configured whether it says yes or no, so step 13 is
        // configured yet disabled.
        assertFalse(reader.isStepEnabled(13));
        assertTrue(reader.isStepEnabled(201));
        assertTrue(reader.isStepConfigured(201));
        assertTrue(reader.isStepConfigured(13));
        // Code 3 has no entry and code 999 matches no step, yet both count as enabled: a missing
        // entry means enabled but not configured.
        assertTrue(reader.isStepEnabled(3));
        assertFalse(reader.isStepConfigured(3));
        assertTrue(reader.isStepEnabled(999));

        assertFalse(reader.isShowMobileSwitch());
        assertTrue(reader.isShowWifiList());
        assertEquals(1, reader.getWifiDefaultState());
        // Check_Usage_Data holds "maybe", which is neither yes nor no, so it reads as -1, the same
        // as the precise-location switch, which has no entry at all.
        assertEquals(-1, reader.getUsageDataChecked());
        assertEquals(-1, reader.getPreciseLocationChecked());
        assertTrue(reader.isCombinedPage());
        // The mobile-data default comes back as the raw string rather than as a flag.
        assertEquals("no", reader.getMobileDataDefault());
    }

    @Test
    public void withoutCustomizationEveryStepAndSwitchTakesItsDefault() {
        // This reader is built before install(), so no provider is registered yet in this test.
        // The second reader gets the provider but no tables, and query() answers it with an empty
        // cursor.
        CustomizationReader noProvider = new CustomizationReader(context);
        CustomizationTable.install();
        CustomizationReader emptyTable = new CustomizationReader(context);
        for (CustomizationReader reader : Arrays.asList(noProvider, emptyTable)) {
            assertTrue(reader.isStepEnabled(13));
            assertFalse(reader.isStepConfigured(201));
            assertTrue(reader.isShowMobileSwitch());
            assertTrue(reader.isPromptMobileWarning());
            assertFalse(reader.isCombinedPage());
            assertEquals(-1, reader.getWifiDefaultState());
            assertNull(reader.getMobileDataDefault());
            assertTrue(reader.hasAccountConfig("Exchange"));
        }
    }

    @Test
    public void accountsAndRegionTablesFollowTheirOwnRules() {
        CustomizationTable.install(
                "application_OOBE", CustomizationTable.settings(
                        "Account_Config", "Exchange", "no",
                        "Account_Config", "Orange_3rd_Party_Mail", "yes"),
                "region_X", CustomizationTable.settings("Step_Config", "Wallpaper", "no"));
        CustomizationReader reader = new CustomizationReader(context);
        // Account entries switch accounts off one at a time; an account with no entry, such as
        // POP3, stays on.
        assertFalse(reader.hasAccountConfig("Exchange"));
        assertTrue(reader.hasAccountConfig("POP3"));
        // The Orange mail account also needs its push-mail app.
        assertFalse(reader.hasAccountConfig("Orange_3rd_Party_Mail"));
        // The package is installed after the reader was built, and the answer still changes, so
        // the app check runs on each call.
        ComponentsTest.installed("com.orange.pushmail.Z7");
        assertTrue(reader.hasAccountConfig("Orange_3rd_Party_Mail"));

        assertTrue(reader.isStepEnabled(64));
        // The default reader reads application_OOBE only, so the Wallpaper entry stored under
        // region_X counts only for a reader given that table name.
        assertFalse(new CustomizationReader(context, "region_X").isStepEnabled(64));
    }

    @Test
    public void localesComeFromTheLocaleTableElseFromTheAssets() {
        Bundle locales = new Bundle();
        // total_list names the candidates in order, separated by semicolons. Each candidate then
        // needs its own yes, matched regardless of case, so de_DE's "YES" counts and fr_FR drops
        // out.
        locales.putString("total_list", "en_US;fr_FR;de_DE");
        locales.putString("en_US", "yes");
        locales.putString("fr_FR", "no");
        locales.putString("de_DE", "YES");
        CustomizationTable.install("system_locale", locales);
        assertArrayEquals(new String[] {"en_US", "de_DE"}, new CustomizationReader(context).getLocales2());

        locales.putString("en_US", "no");
        locales.putString("de_DE", "no");
        CustomizationTable.install("system_locale", locales);
        // With no locale set to yes, the reader falls back to the asset locales and returns them
        // sorted, which is why the expected array is sorted before comparing.
        String[] assetLocales = context.getAssets().getLocales();
        Arrays.sort(assetLocales);
        assertArrayEquals(assetLocales, new CustomizationReader(context).getLocales2());
    }
}
