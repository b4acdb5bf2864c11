/*
 * Checks FunctionSupport.isActivitySupported for page codes under different modes, customization
 * answers and device states. support() builds each FunctionSupport over a fixed set of loaded page
 * codes and a reader supplied by the test. The tests then change customization tables, installed
 * packages, accounts and settings, and ask again. Several answers change on an object that already
 * exists, so those checks are made at call time rather than at construction.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import com.htc.android.htcsetupwizard.utils.CapabilityStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which loaded pages the wizard shows, per page code, mode and device state (default build). */
@RunWith(RobolectricTestRunner.class)
public class FunctionSupportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every support() call in a test shares this array; a page code that is not in it, such as 42,
     * is never supported.
     */
    private final SparseArray<Object> loaded = new SparseArray<>();

    private FunctionSupport support(ActivityMode mode, final CustomizationReader reader) {
        for (int code : new int[] {1, 2, 8, 9, 13, 36, 37, 55, 56, 59, 64, 100, 111, 201}) {
            loaded.put(code, new Object());
        }
        // Supplies the given reader, which may be null, and -1 as the customization id.
        CustomizationSource source = new CustomizationSource() {
            @Override
            public int getCustomizationId() {
                return -1;
            }

            @Override
            public CustomizationReader getCustomizationReader() {
                return reader;
            }
        };
        return new FunctionSupport(context, source, loaded, mode, false, true, null, new CapabilityStatus(), -1);
    }

    @Test
    public void pagesOutsideTheLoadedListOrSwitchedOffByCustomizationAreHidden() {
        CustomizationTable.install("application_OOBE", CustomizationTable.settings(
                "Step_Config", "Protect_Your_Phone", "no",
                "Step_Config", "Htc_Account", "yes"));
        FunctionSupport support = support(ActivityMode.NONE, new CustomizationReader(context));
        assertFalse(support.isActivitySupported(42));
        // Code 55 is switched off by the Protect_Your_Phone entry. Code 100 is loaded and has no
        // entry, so it stays on.
        assertFalse(support.isActivitySupported(55));
        assertTrue(support.isActivitySupported(100));
        // The HTC account page shows only when customization names it and no HTC account exists.
        assertTrue(support.isActivitySupported(201));
        // A reader on the table "none" finds no Htc_Account entry, so code 201 counts as not
        // configured and is hidden.
        assertFalse(support(ActivityMode.NONE, new CustomizationReader(context, "none")).isActivitySupported(201));
        AccountManager.get(context).addAccountExplicitly(new Account("me", "com.htc.cs"), null, null);
        // This is the same object as above, now hidden, so the check for an account of type
        // "com.htc.cs" runs on each call.
        assertFalse(support.isActivitySupported(201));
    }

    @Test
    public void postSetupModesKeepOnlyTheirPages() {
        CustomizationReader reader = new CustomizationReader(context);
        FunctionSupport normal = support(ActivityMode.NONE, reader);
        FunctionSupport nonOwner = support(ActivityMode.NON_OWNER_OEM_POST_SETUP, reader);
        FunctionSupport r2g = support(ActivityMode.POST_R2G_SETUP_ACTIVITY, reader);
        assertTrue(normal.isActivitySupported(100));
        // Both post-setup modes drop codes 100 and 59 even though they are loaded. The non-owner
        // mode keeps codes 1 and 37, and the R2G mode keeps code 37.
        assertFalse(nonOwner.isActivitySupported(100));
        assertFalse(r2g.isActivitySupported(100));
        assertTrue(nonOwner.isActivitySupported(1));
        assertTrue(nonOwner.isActivitySupported(37));
        assertFalse(nonOwner.isActivitySupported(59));
        assertTrue(r2g.isActivitySupported(37));
        assertFalse(r2g.isActivitySupported(59));
        assertTrue(normal.isActivitySupported(59));
        // The feedback page needs the feedback app, in every mode.
        assertFalse(r2g.isActivitySupported(36));
        // FEEDBACK_OJECT names the feedback package; once it is installed, code 36 shows in both
        // R2G mode and normal mode.
        ComponentsTest.installed(FunctionSupport.FEEDBACK_OJECT);
        assertTrue(r2g.isActivitySupported(36));
        assertTrue(normal.isActivitySupported(36));
    }

    @Test
    public void devicePagesFollowTheirDeviceChecks() {
        // The null reader is passed to every check below, and each check still returns an answer
        // instead of throwing.
        FunctionSupport support = support(ActivityMode.NONE, null);
        // SIM check pages follow the customization page's MVNO answers.
        assertFalse(support.isActivitySupported(2));
        assertFalse(support.isActivitySupported(56));
        // Codes 2 and 56 stay off until these setters mark them supported.
        support.setStep2Supported(true);
        support.setStep56Supported(true);
        assertTrue(support.isActivitySupported(2));
        assertTrue(support.isActivitySupported(56));
        // The time zone page hides once the time zone came from the network.
        assertTrue(support.isActivitySupported(13));
        // A zone name in the AUTO_TIMEZONE system setting makes isAutoTimezoneSet true, and the
        // same object then hides code 13.
        Settings.System.putString(context.getContentResolver(), FunctionSupport.AUTO_TIMEZONE, "Europe/Paris");
        assertTrue(FunctionSupport.isAutoTimezoneSet(context));
        assertFalse(support.isActivitySupported(13));
        // Google services needs no Google account yet; region-3 and carrier pages stay off here.
        assertTrue(support.isActivitySupported(59));
        // Adding an account of type "com.google" hides code 59 on the same object.
        AccountManager.get(context).addAccountExplicitly(new Account("me", "com.google"), null, null);
        assertFalse(support.isActivitySupported(59));
        assertFalse(support.isActivitySupported(9));
        assertFalse(support.isActivitySupported(64));
        // Without a customization reader the Blinkfeed page cannot be asked about and stays off.
        assertFalse(support.isActivitySupported(37));
        // The HTC advantage page needs its own app's answer.
        assertFalse(support.isActivitySupported(111));
    }

    @Test
    public void verizonSubscribersAreKnownByTheirImsiPrefix() {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        // The first two IMSIs count as Verizon subscribers and the third does not. A null
        // subscriber id gives false rather than throwing.
        shadowOf(tm).setSubscriberId("311480123456789");
        assertTrue(FunctionSupport.isVzwSubscriber(tm));
        shadowOf(tm).setSubscriberId("204041234567890");
        assertTrue(FunctionSupport.isVzwSubscriber(tm));
        shadowOf(tm).setSubscriberId("310260123456789");
        assertFalse(FunctionSupport.isVzwSubscriber(tm));
        shadowOf(tm).setSubscriberId(null);
        assertFalse(FunctionSupport.isVzwSubscriber(tm));
    }
}
