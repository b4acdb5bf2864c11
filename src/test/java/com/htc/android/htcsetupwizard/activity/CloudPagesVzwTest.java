/*
 * Exercises the welcome, backup, network and caution cloud pages. Each is started with request
 * code 42 and a PageIndex extra, alongside a VzwCloudHelper that loadedHelper() fills from
 * CloudUiFixture.UI. The pages show titles, texts and choices from that loaded data and store the
 * user's choices back into the helper as selections. Each finishes with RESULT_OK and a result
 * intent that carries a Direction and the index of the page to show next. Pages reach the helper
 * through VzwCloudHelper.getInstance(), and stopCloud() runs on it after each test.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.CloudUiFixture;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.VzwCloudHelper;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud pages (request codes 42, 45, 46, 47) of the carrier build, as the wizard starts them. */
@RunWith(RobolectricTestRunner.class)
public class CloudPagesVzwTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getInstance() may be null when a test created no helper, hence the check before stopping.
     */
    @After
    public void stopCloud() {
        if (VzwCloudHelper.getInstance() != null) {
            VzwCloudHelper.getInstance().stopCloud();
        }
    }

    private VzwCloudHelper loadedHelper() {
        // The helper is bound to a throwaway plain activity, not to any page under test.
        VzwCloudHelper helper = new VzwCloudHelper(Robolectric.buildActivity(Activity.class).setup().get());
        // Loads the fixture's UI data, which supplies every title, text and choice the tests
        // compare against.
        CloudUiFixture.load(helper, CloudUiFixture.UI);
        return helper;
    }

    private <T extends Activity> T start(Class<T> page, int pageIndex) {
        // Every page gets the same extras; only PageIndex changes, from 0 for welcome to 3 for
        // caution.
        Intent intent = new Intent(app, page).putExtra("ActivityCode", 42).putExtra("LaunchBySetupWizard", true)
                .putExtra("SelfFinishBackKeyPressed", false).putExtra("LaunchByIcon", false)
                .putExtra("LaunchedNotByOOBE", false).putExtra("GoToNextStep", true)
                .putExtra("PageIndex", pageIndex);
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        // One virtual second lets the work each page posts on start run before checks, including
        // closing itself when there are no cloud pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * In these tests next gives Direction 100 and back gives 101; the index is read back through
     * VzwCloudHelper.getPageIndex, so its extra name need not be known here.
     */
    private void assertFinishedTowards(Activity page, int direction, int pageIndex) {
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent data = shadowOf(page).getResultIntent();
        assertEquals(direction, data.getIntExtra("Direction", 0));
        assertEquals(pageIndex, VzwCloudHelper.getPageIndex(data));
    }

    @Test
    public void welcomePageShowsCloudTextAndItsButtonsNameTheirPages() {
        loadedHelper();
        CloudWelcomeVzwActivity page = start(CloudWelcomeVzwActivity.class, 0);
        assertEquals("Cloud", text(page, R.id.suw_layout_title));
        assertEquals("Keep your content\n\nsafe", text(page, R.id.information_text));
        assertEquals("No thanks", text(page, R.id.suw_navbar_back));
        assertEquals("Set up", text(page, R.id.suw_navbar_next));
        page.findViewById(R.id.suw_navbar_next).performClick();
        // Set up moves forward from index 0 to 1.
        assertFinishedTowards(page, 100, 1);

        CloudWelcomeVzwActivity declined = start(CloudWelcomeVzwActivity.class, 0);
        declined.findViewById(R.id.suw_navbar_back).performClick();
        // No thanks returns Direction 101 with index -1 rather than the index of a page.
        assertFinishedTowards(declined, 101, -1);

        CloudCautionVzwActivity caution = start(CloudCautionVzwActivity.class, 3);
        assertEquals("Caution", text(caution, R.id.suw_layout_title));
        caution.findViewById(R.id.suw_navbar_next).performClick();
        // Next on caution gives index -2, another value outside the range 0 to 3.
        assertFinishedTowards(caution, 100, -2);
    }

    @Test
    public void backupChoicesAreStoredAsSelectionsOnLeaving() {
        VzwCloudHelper helper = loadedHelper();
        CloudBackupVzwActivity page = start(CloudBackupVzwActivity.class, 1);
        assertEquals("Backup", text(page, R.id.suw_layout_title));
        PreferenceScreen screen = page.getPreferenceScreen();
        // The fixture defines two backup items: photos checked by default and music unchecked.
        assertEquals(2, screen.getPreferenceCount());
        CheckBoxPreference photos = (CheckBoxPreference) screen.getPreference(0);
        CheckBoxPreference music = (CheckBoxPreference) screen.getPreference(1);
        assertEquals("Photos", photos.getTitle().toString());
        assertTrue(photos.isChecked());
        assertFalse(music.isChecked());
        assertEquals("Continue", text(page, R.id.suw_navbar_next));

        // Changed on the preference directly; the helper shows the new selection after next is
        // pressed.
        music.setChecked(true);
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertFinishedTowards(page, 100, 2);
        assertEquals(Boolean.TRUE, helper.getSelection("photos"));
        assertEquals(Boolean.TRUE, helper.getSelection("music"));

        // A stored selection overrides the fixture default when the page is built again.
        helper.putSelection("photos", false);
        CloudBackupVzwActivity again = start(CloudBackupVzwActivity.class, 1);
        assertFalse(((CheckBoxPreference) again.getPreferenceScreen().getPreference(0)).isChecked());
        again.findViewById(R.id.suw_navbar_back).performClick();
        // Back from index 1 leads to index 0 with Direction 101.
        assertFinishedTowards(again, 101, 0);
    }

    @Test
    public void networkChoiceIsStoredAsItsIndex() {
        VzwCloudHelper helper = loadedHelper();
        CloudNetworkVzwActivity page = start(CloudNetworkVzwActivity.class, 2);
        assertEquals("Network", text(page, R.id.suw_layout_title));
        // The content layout has five children: child 1 is the subtitle text and child 3 is the
        // list of network choices.
        assertEquals(5, page.contentLayout.getChildCount());
        assertEquals("Back up over", ((TextView) page.contentLayout.getChildAt(1)).getText().toString());
        ListView list = (ListView) page.contentLayout.getChildAt(3);
        assertEquals(2, list.getAdapter().getCount());
        // Clicks position 0, and that position is what gets stored as the net selection.
        list.performItemClick(null, 0, 0);
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertFinishedTowards(page, 100, 3);
        assertEquals(0, helper.getSelection("net"));
    }

    @Test
    public void withoutCloudPagesEachPageEndsByNetworkState() {
        // No helper is loaded in this test, so with a network present the welcome page closes at
        // once with RESULT_OK.
        CloudWelcomeVzwActivity online = start(CloudWelcomeVzwActivity.class, 0);
        assertTrue(online.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(online).getResultCode());

        // Clearing the active network makes the network and backup pages close with result code 2
        // instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CloudNetworkVzwActivity network = start(CloudNetworkVzwActivity.class, 2);
        assertEquals(2, shadowOf(network).getResultCode());
        CloudBackupVzwActivity backup = start(CloudBackupVzwActivity.class, 1);
        assertEquals(2, shadowOf(backup).getResultCode());

        // A helper that is created but never loaded has no pages, and the caution page then ends
        // with result code 2.
        VzwCloudHelper notStarted = new VzwCloudHelper(Robolectric.buildActivity(Activity.class).setup().get());
        CloudCautionVzwActivity caution = start(CloudCautionVzwActivity.class, 3);
        assertTrue(caution.isFinishing());
        assertEquals(2, shadowOf(caution).getResultCode());
        assertFalse(notStarted.hasPages());
    }
}
