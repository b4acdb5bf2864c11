/*
 * Checks the data-transfer page. Its button starts the transfer tool for a result with request
 * code 20. A RESULT_OK from the tool is stored as -1, the value of RESULT_OK, in the
 * OOBE_TransferData_has_run system setting. Next finishes the page with RESULT_OK and Back with 2.
 * A cancelled tool leaves no success recorded: the setting reads back as 0.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The data-transfer page: starting the transfer tool, recording its success, leaving the page. */
@RunWith(RobolectricTestRunner.class)
public class TransferDataActivityTest {
    /**
     * Starts the page with LaunchBySetupWizard true, through the full lifecycle.
     */
    private TransferDataActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferDataActivity.class)
                .putExtra("LaunchBySetupWizard", true);
        return Robolectric.buildActivity(TransferDataActivity.class, intent).setup().get();
    }

    @Test
    public void transferToolReturningOkIsRecordedAndNextFinishesOk() {
        TransferDataActivity page = start();
        page.findViewById(R.id.transfer_data_button).performClick();
        // getNextStartedActivityForResult returns both the intent and the request code, so the
        // result can be sent back through the same intent.
        ShadowActivity.IntentForResult tool = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(20, tool.requestCode);
        assertEquals("com.futuredial.ui.DMIUI", tool.intent.getComponent().getClassName());

        // receiveResult matches the intent to the pending request and delivers RESULT_OK under
        // request code 20.
        shadowOf(page).receiveResult(tool.intent, Activity.RESULT_OK, null);
        assertEquals(-1, Settings.System.getInt(page.getContentResolver(), "OOBE_TransferData_has_run", 0));
        // After a successful transfer the bottom button reads the "next" string.
        assertEquals(page.getString(R.string.next), ((Button) page.findViewById(R.id.bt_next)).getText().toString());

        page.findViewById(R.id.bt_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void cancelledTransferIsNotRecordedAndBackGivesTwo() {
        TransferDataActivity page = start();
        page.findViewById(R.id.transfer_data_button).performClick();
        ShadowActivity.IntentForResult tool = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(tool.intent, Activity.RESULT_CANCELED, null);
        // 0 is also getInt's default, so this shows only that no -1 was stored after the cancel.
        assertEquals(0, Settings.System.getInt(page.getContentResolver(), "OOBE_TransferData_has_run", 0));
        page.findViewById(R.id.bt_back).performClick();
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
    }
}
