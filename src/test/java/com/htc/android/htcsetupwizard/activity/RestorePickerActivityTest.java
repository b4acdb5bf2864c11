/*
 * Launches the restore picker with the BACKUP permission granted or denied, after seeding
 * ShadowBackupManager with restore sets where needed. It checks the spinner's entries and the
 * state of the next button. It also checks that choosing a set records its token before finishing,
 * and that an unanswered query makes the page give up cancelled. Spinner selection is driven by
 * calling onItemSelected directly.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.backup.BackupManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import com.android.setupwizardlib.SetupWizardLayout;
import com.htc.android.htcsetupwizard.R;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBackupManager;

/** The restore picker that Google sign-in opens: the restore sets, restoring one, the time-out. */
@RunWith(RobolectricTestRunner.class)
public class RestorePickerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles two simulated seconds and then once more, so the set query's callback and any work it
     * posts have run.
     */
    private RestorePickerActivity startAndLoadSets() {
        RestorePickerActivity page = Robolectric.buildActivity(RestorePickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void restoringAChosenSetFinishesOk() {
        shadowOf(app).grantPermissions("android.permission.BACKUP");
        // The sets are added through a separate BackupManager, yet the activity sees them, so the
        // shadow's list is not tied to one instance.
        ShadowBackupManager backup = Shadow.extract(new BackupManager(app));
        // One restore set with token 123, holding this app's package.
        backup.addAvailableRestoreSets(123L, Arrays.asList(app.getPackageName()));
        RestorePickerActivity page = startAndLoadSets();

        Spinner spinner = page.findViewById(R.id.restore_picker_spinner);
        // Two entries: "new device" at position 0 and the one set at position 1.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals(page.getString(R.string.restore_picker_new_device), spinner.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.content_frame).getVisibility());
        SetupWizardLayout layout = page.findViewById(R.id.setup_wizard_layout);
        assertTrue(layout.getNavigationBar().getNextButton().isEnabled());

        // Position 1 selects the set, so next restores token 123.
        page.onItemSelected(spinner, null, 1, 1);
        layout.getNavigationBar().getNextButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(123L, page.selectedToken);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void newDeviceChoiceFinishesOkWithoutRestoring() {
        shadowOf(app).grantPermissions("android.permission.BACKUP");
        RestorePickerActivity page = startAndLoadSets();
        Spinner spinner = page.findViewById(R.id.restore_picker_spinner);
        // With no sets, only the "new device" entry remains.
        assertEquals(1, spinner.getAdapter().getCount());
        // Position 0 finishes OK without choosing any token.
        page.onItemSelected(spinner, null, 0, 0);
        ((SetupWizardLayout) page.findViewById(R.id.setup_wizard_layout)).getNavigationBar().getNextButton().performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void unansweredQueryTimesOutCancelled() {
        // Without the permission the query is never answered. The page stays open after the load
        // wait and closes as cancelled once three simulated minutes pass.
        shadowOf(app).denyPermissions("android.permission.BACKUP");
        RestorePickerActivity page = startAndLoadSets();
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
