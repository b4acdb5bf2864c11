/*
 * Robolectric tests for the data collection page at wizard codes 36 and 37, covering its check
 * boxes, the linked text in its rows, the reports dialog and renaming the device. A content
 * provider registered under the launcher consent authority reads and writes two consent values in
 * the static consent map, which is reset to 0 before each test. The page saves some choices on its
 * own thread, so savedTellHtc and waitForConsent poll in real time instead of idling the looper.
 * Pages are built, searched and driven through the WizardPages helpers.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.text.Annotation;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.utils.AccessibilityTextView;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The terms, reports and home feed page, started as the wizard's pages 36 and 37. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionActivityTest {
    /**
     * The application's resolver, used to seed and read the Settings values the page writes.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Static so the provider instance Robolectric creates and the test share one map of Integer
     * values keyed by column name.
     */
    private static final ContentValues consent = new ContentValues();

    /** The launcher's consent store, which the page reads and writes. */
    public static class ConsentProvider extends PoaProviderFixture {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row built from the current map, so any query sees whatever update last
            // wrote; uri, projection, selection and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {"consent_location", "consent_usage_data"});
            cursor.addRow(new Object[] {consent.getAsInteger("consent_location"), consent.getAsInteger("consent_usage_data")});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Merges the written values into the map and reports one row changed.
            consent.putAll(values);
            return 1;
        }
    }

    @Before
    public void launcherConsentStore() {
        consent.clear();
        consent.put("consent_location", 0);
        consent.put("consent_usage_data", 0);
        // Registers the provider under the authority the page queries, after both consents are
        // reset to 0.
        Robolectric.setupContentProvider(ConsentProvider.class, "com.htc.launcher.settings.consent");
    }

    /**
     * Builds the intent for a page code with the reports and feed sections toggled; reports
     * default to checked, precise location to 1 and usage data to 0.
     */
    private static Intent intent(int code, boolean tellHtc, boolean blinkfeed) {
        Intent intent = WizardPages.intent(DataCollectionActivity.class, code);
        intent.putExtra("ShowTellHtc", tellHtc);
        intent.putExtra("IsDefaultTellHtcChecked", true);
        intent.putExtra("ShowBlinkfeed", blinkfeed);
        intent.putExtra("defaultPreciseLocation", 1);
        intent.putExtra("defaultUsageData", 0);
        return intent;
    }

    private static DataCollectionActivity start(Intent intent) {
        return WizardPages.start(DataCollectionActivity.class, intent).get();
    }

    private static CheckBoxPreference box(DataCollectionActivity page, String key) {
        return (CheckBoxPreference) page.getPreferenceScreen().findPreference(key);
    }

    /** Waits for the page's own saving thread to write the reports choice. */
    private String savedTellHtc() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, until the setting appears, and returns null
        // if it never does.
        for (int wait = 0; wait < 100 && Settings.Secure.getString(resolver, "send_htc_application_log") == null; wait++) {
            Thread.sleep(50);
        }
        return Settings.Secure.getString(resolver, "send_htc_application_log");
    }

    private static void waitForConsent(String key, int value) throws InterruptedException {
        // The same 5 s poll for a consent value; it returns without failing and leaves the check
        // to the caller.
        for (int wait = 0; wait < 100 && consent.getAsInteger(key) != value; wait++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void nextSavesTheReportsDefaultAndTheFeedChoices() throws Exception {
        DataCollectionActivity page = start(intent(36, true, true));
        // The intent defaults show as location checked and usage data unchecked; tapping usage
        // data flips it, so Next saves reports as 1 and both consents as 1.
        assertTrue(box(page, "precise_location").isChecked());
        assertFalse(box(page, "usage_data").isChecked());
        WizardPages.clickPreference(page, "usage_data");
        WizardPages.next(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("1", savedTellHtc());
        waitForConsent("consent_usage_data", 1);
        assertEquals(1, (int) consent.getAsInteger("consent_location"));
        assertEquals(1, (int) consent.getAsInteger("consent_usage_data"));
    }

    @Test
    public void backLeavesTheReportsChoiceUnsetAndALaterVisitShowsTheStoredFeedChoices() throws Exception {
        // A stored location consent of 1 wins over nothing here and shows checked; tapping it and
        // going Back returns code 2, writes 0 to the store and leaves the reports setting unset.
        consent.put("consent_location", 1);
        DataCollectionActivity page = start(intent(36, true, true));
        WizardPages.clickPreference(page, "precise_location");
        WizardPages.back(page);
        assertEquals(2, shadowOf(page).getResultCode());
        waitForConsent("consent_location", 0);
        // An extra pause gives the saving thread time, so a late write of the reports setting
        // would show up in the next assertion.
        Thread.sleep(100);
        assertNull(Settings.Secure.getString(resolver, "send_htc_application_log"));
        assertEquals(0, (int) consent.getAsInteger("consent_location"));

        // The second visit reads the stored values, location 0 and usage 1, not the intent
        // defaults of 1 and 0.
        consent.put("consent_usage_data", 1);
        page = start(intent(36, true, true));
        assertFalse(box(page, "precise_location").isChecked());
        assertTrue(box(page, "usage_data").isChecked());
    }

    @Test
    public void theReportSettingsLinkOpensADialogWhoseSaveStoresTheChoice() {
        // Seeded to 1 so the dialog's check box starts checked; unchecking it and saving writes 0.
        Settings.Secure.putString(resolver, "send_htc_application_log", "1");
        DataCollectionActivity page = start(intent(36, true, true));
        clickLink(page, "tell_htc_learn_more", "change_usage_data_settings");
        HtcAlertDialog dialog = (HtcAlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CheckBox reports = dialog.findViewById(android.R.id.checkbox);
        assertTrue(reports.isChecked());
        reports.setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WizardPages.idle();
        assertEquals("0", Settings.Secure.getString(resolver, "send_htc_application_log"));
    }

    @Test
    public void theReportDialogsPrivacyLinkCanBeOpenedByTalkBack() {
        DataCollectionActivity page = start(intent(36, true, true));
        clickLink(page, "tell_htc_learn_more", "change_usage_data_settings");
        HtcAlertDialog dialog = (HtcAlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is an AccessibilityTextView whose provider exposes each link as a
        // virtual view keyed by the span's start offset; the first link's description is read and
        // clicked through the provider.
        TextView message = WizardPages.find(dialog.getWindow().getDecorView(), AccessibilityTextView.class);
        Spanned text = (Spanned) message.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        int virtualView = text.getSpanStart(link);
        AccessibilityNodeProvider provider = message.getAccessibilityNodeProvider();
        assertEquals("privacy statement",
                provider.createAccessibilityNodeInfo(virtualView).getContentDescription().toString());
        assertTrue(provider.performAction(virtualView, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertEquals(TellHtcPrivacyStatementActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLinksOpenThePrivacyStatementLearnMoreAndTerms() {
        DataCollectionActivity page = start(intent(36, true, true));
        // Each link is found by its annotation id within the row's title text.
        clickLink(page, "tell_htc_frame", "privacy_policy");
        assertEquals(TellHtcPrivacyStatementActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        clickLink(page, "blinkfeed_desc", "learn_more");
        Intent learnMore = shadowOf(page).getNextStartedActivity();
        assertEquals("com.htc.launcher.action.LEARN_MORE", learnMore.getAction());
        assertEquals("LaunchedByOOBE", learnMore.getStringExtra("LaunchedBy"));
        clickLink(page, "blinkfeed_legal", "terms_of_use");
        assertEquals("com.htc.launcher.action.TERM_OF_SERVICE", shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void theFeedPageRenamesThePhone() {
        Settings.Global.putString(resolver, "bluetooth_name", "Old phone");
        // Code 37 without reports leaves out the reports row and shows the device name field
        // preset from the global bluetooth_name setting; Next writes the edited name back.
        DataCollectionActivity page = start(intent(37, false, true));
        assertNull(page.getPreferenceScreen().findPreference("tell_htc_frame"));
        EditText name = WizardPages.row(page, "device_name").findViewById(android.R.id.edit);
        assertEquals("Old phone", name.getText().toString());
        assertEquals(page.getString(com.htc.android.htcsetupwizard.R.string.personalize_hint), name.getHint().toString());
        name.setText("My phone");
        WizardPages.next(page);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("My phone", Settings.Global.getString(resolver, "bluetooth_name"));
    }

    @Test
    public void withNothingToShowThePageIsPassedInItsDirection() {
        // With both sections off the page finishes during creation: RESULT_OK going forward, and
        // code 2 when GoToNextStep is false.
        DataCollectionActivity page = start(intent(36, false, false));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent back = intent(36, false, false).putExtra("GoToNextStep", false);
        page = start(back);
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
    }

    /** Taps the link of the row's text that the string marks with this annotation id. */
    private static void clickLink(DataCollectionActivity page, String key, String id) {
        // Finds the first Annotation whose value equals the id, clicks every ClickableSpan found
        // at that annotation's start offset, idles and returns; if no annotation matches, it
        // throws an AssertionError.
        TextView title = WizardPages.row(page, key).findViewById(android.R.id.title);
        Spanned text = (Spanned) title.getText();
        for (Annotation annotation : text.getSpans(0, text.length(), Annotation.class)) {
            if (id.equals(annotation.getValue())) {
                int start = text.getSpanStart(annotation);
                for (ClickableSpan link : text.getSpans(start, start, ClickableSpan.class)) {
                    link.onClick(title);
                }
                WizardPages.idle();
                return;
            }
        }
        throw new AssertionError("no link " + id);
    }
}
