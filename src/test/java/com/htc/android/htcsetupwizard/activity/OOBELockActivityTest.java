/*
 * Checks OOBELockActivity's password gate: a wrong password shows the incorrect toast and keeps
 * the page, and with nothing typed neither next, the back button nor the back key leaves it.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import com.htc.android.htcsetupwizard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The lock page the wizard puts before its pages: only the right password lets setup go on. */
@RunWith(RobolectricTestRunner.class)
public class OOBELockActivityTest {
    /**
     * Returns the controller rather than the activity; the intent names the component by package
     * and class and sets SelfFinishBackKeyPressed to true.
     */
    private static ActivityController<OOBELockActivity> start() {
        Intent intent = new Intent().putExtra("SelfFinishBackKeyPressed", true);
        return WizardPages.start(OOBELockActivity.class,
                intent.setClassName("com.htc.android.htcsetupwizard", OOBELockActivity.class.getName()));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        OOBELockActivity page = start().get();
        ((EditText) page.findViewById(R.id.edit)).setText("1234");
        WizardPages.next(page);
        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.oobe_lock_incorrect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPasswordBackAndTheBackKeyDoNotLeave() {
        OOBELockActivity page = start().get();
        WizardPages.next(page);
        // An empty entry is not treated as a wrong password, so no toast appears.
        assertNull(ShadowToast.getLatestToast());
        WizardPages.back(page);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        // The result code stays at its default 0, showing no finish result was ever set.
        assertEquals(0, shadowOf(page).getResultCode());
    }
}
