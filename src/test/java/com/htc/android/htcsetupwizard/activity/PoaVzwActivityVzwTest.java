/*
 * Opens the pending-order activation page with a PoaState extra and checks the title, description
 * and navigation buttons that each state produces. Clicks are then followed to the result code the
 * page finishes with, or to the intent it starts. Some writes land after the click returns, so
 * tests register PoaProviderFixture under the com.htc.telecomm authority and poll its writes list
 * while pumping the main looper. The last test starts with no state at all and watches the page's
 * poll thread end by itself.
 */
package com.htc.android.htcsetupwizard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.utils.PoaState;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier's pending-order activation page, as the activation page opens it (request 100). */
@RunWith(RobolectricTestRunner.class)
public class PoaVzwActivityVzwTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * poa_values may be null, as in the last test. After setup the main looper idles one simulated
     * second, so posted and delayed UI work has run before the caller asserts.
     */
    private PoaVzwActivity start(PoaState state, boolean goToNextStep) {
        Intent intent = new Intent(app, PoaVzwActivity.class).putExtra("LaunchedNotByOOBE", false)
                .putExtra("poa_values", state).putExtra("GoToNextStep", goToNextStep);
        PoaVzwActivity page = Robolectric.buildActivity(PoaVzwActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Up to 100 rounds of a real 20 ms sleep, about two seconds in all, each followed by idling
     * the main looper so results posted back from background work are delivered. On time-out it
     * returns quietly, and the caller's assertions report the failure.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void failedOrderOffersWifiWhichFinishesWithElevenOrPowerOff() {
        // The detail "fail-request" selects the failed-order screen, whose next button offers
        // Wi-Fi and whose middle button offers power off.
        PoaVzwActivity page = start(new PoaState("PCO5", "POA", "new", "fail-request"), true);
        assertEquals(page.getString(R.string.poa_title_order_failed), text(page, R.id.suw_layout_title));
        assertEquals(page.getString(R.string.poa_description_order_failed), text(page, R.id.information_text));
        assertEquals(page.getString(R.string.use_wifi), text(page, R.id.suw_navbar_next));
        assertEquals(page.getString(R.string.language_selection_dialog_btn_poweroff), text(page, R.id.suw_navbar_middle));
        // Power off starts a shutdown request intent; the page is then checked again for its next
        // button.
        page.findViewById(R.id.suw_navbar_middle).performClick();
        assertEquals(Intent.ACTION_REQUEST_SHUTDOWN, shadowOf(page).getNextStartedActivity().getAction());

        // Use Wi-Fi finishes the page with result code 11.
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(11, shadowOf(page).getResultCode());
    }

    @Test
    public void activatedOrderShowsNumberAndNextGoesOn() {
        // The shadow's line number is shown formatted as "(555) 123-4567". startsWith is used
        // because more text may follow it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234567");
        PoaVzwActivity page = start(new PoaState("PCO5", "POA", "new", "success"), true);
        assertTrue(text(page, R.id.information_text).startsWith(
                page.getString(R.string.ota_description_success, "(555) 123-4567")));
        assertEquals(page.getString(R.string.suw_next_button_label), text(page, R.id.suw_navbar_next));
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void pco2AccountScreenComesFirstWhenGoingBackAndUseWifiGivesTwelve() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234567");
        // PCO2 with GoToNextStep false opens on the account screen.
        PoaVzwActivity page = start(new PoaState("PCO2", "POA", "new", "success"), false);
        assertEquals(page.getString(R.string.pco2_title), text(page, R.id.suw_layout_title));
        // Back moves to the need-OTA screen; half a simulated second lets the switch run. Next
        // then returns to the account screen.
        page.findViewById(R.id.suw_navbar_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(page.getString(R.string.ota_title_need_ota), text(page, R.id.suw_layout_title));
        page.findViewById(R.id.suw_navbar_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(page.getString(R.string.pco2_title), text(page, R.id.suw_layout_title));
        // Next on the account screen finishes with 12.
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(12, shadowOf(page).getResultCode());
    }

    @Test
    public void activateNowAndSsnInputAreWrittenToTheCarrierProvider() throws InterruptedException {
        // The provider is registered before start, so every query and insert made by the page
        // reaches this fixture.
        PoaProviderFixture provider = Robolectric.setupContentProvider(PoaProviderFixture.class, "com.htc.telecomm");
        PoaVzwActivity page = start(new PoaState("PCO5", "POA", "new", "UI"), true);
        assertEquals(page.getString(R.string.poa_title_ready_to_activate), text(page, R.id.suw_layout_title));
        assertEquals(page.getString(R.string.activate_now), text(page, R.id.suw_navbar_next));
        // The title changes at once to the getting-phone-number screen, while the provider insert
        // arrives later, hence the wait.
        page.findViewById(R.id.suw_navbar_next).performClick();
        assertEquals(page.getString(R.string.poa_title_getting_phone_number), text(page, R.id.suw_layout_title));
        waitFor(() -> !provider.writes.isEmpty());
        // The first write asks with subState "new" and detail "requesting".
        ContentValues request = provider.writes.get(0);
        assertEquals("new", request.getAsString("subState"));
        assertEquals("requesting", request.getAsString("detail"));

        // This second page uses the same provider, so its write lands at index 1.
        PoaVzwActivity ssn = start(new PoaState("PCO5", "POA", "SSN", "UI"), true);
        EditText input = ssn.findViewById(R.id.edit);
        assertEquals(View.VISIBLE, input.getVisibility());
        // Non-digits are dropped: "12a" becomes "12".
        input.setText("12a");
        assertEquals("12", input.getText().toString());
        // Two digits are too few, so next stays disabled.
        assertFalse(ssn.findViewById(R.id.suw_navbar_next).isEnabled());
        input.append("345");
        // Input is capped at four digits: appending "345" to "12" keeps only "1234".
        assertEquals("1234", input.getText().toString());
        assertTrue(ssn.findViewById(R.id.suw_navbar_next).isEnabled());
        ssn.findViewById(R.id.suw_navbar_next).performClick();
        assertEquals(ssn.getString(R.string.poa_description_verifying_your_account), text(ssn, R.id.suw_layout_title));
        // The SSN write carries the four digits as its detail.
        waitFor(() -> provider.writes.size() > 1);
        assertEquals("SSN", provider.writes.get(1).getAsString("subState"));
        assertEquals("1234", provider.writes.get(1).getAsString("detail"));
    }

    @Test
    public void waitingPageFollowsTheProviderAndEndsItsPollWithoutOne() throws InterruptedException {
        // With no state and no provider the page shows need-OTA with next hidden. Its poll thread
        // clears itself to null, and poaValues stays null because nothing was read.
        PoaVzwActivity lone = start(null, true);
        assertEquals(lone.getString(R.string.ota_title_need_ota), text(lone, R.id.suw_layout_title));
        assertEquals(View.GONE, lone.findViewById(R.id.suw_navbar_next).getVisibility());
        waitFor(() -> lone.numberPollThread == null);
        assertNull(lone.numberPollThread);
        assertNull(lone.poaValues);

        // The provider now answers with this one row, which the page reads and then finishes.
        PoaProviderFixture provider = Robolectric.setupContentProvider(PoaProviderFixture.class, "com.htc.telecomm");
        provider.row = new String[] {"PCO5", "POA", "none", ""};
        PoaVzwActivity page = start(null, true);
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }
}
