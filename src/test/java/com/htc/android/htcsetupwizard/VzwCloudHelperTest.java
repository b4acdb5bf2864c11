/*
 * Tests the cloud setup helper under Robolectric against a plain activity. It covers the start and
 * end-of-setup broadcasts, and the UI request failing without a started cloud or an installed
 * cloud package. It also covers parsing a UI payload into pages of elements, mapping single JSON
 * elements to item objects, and broadcasting the collected selections. The helper registers a
 * static instance when constructed, so the After method stops any leftover instance to keep tests
 * independent. Callbacks are counted in AtomicInteger fields, and the UI request test polls with
 * sleeps because its failure arrives asynchronously.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cloud setup helper: its broadcasts, the pages it serves and the selections it sends. */
@RunWith(RobolectricTestRunner.class)
public class VzwCloudHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicInteger successes = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();
    /**
     * Each method reference increments its counter, so tests can assert how many times success or
     * failure ran.
     */
    private final Runnable onSuccess = successes::incrementAndGet;
    private final Runnable onFailure = failures::incrementAndGet;

    @After
    public void clearInstance() {
        // Construction sets the static instance and stopCloud drops it, so the next test starts
        // with none.
        if (VzwCloudHelper.getInstance() != null) {
            VzwCloudHelper.getInstance().stopCloud();
        }
    }

    /**
     * The actions of every broadcast the application has sent so far, in order.
     */
    private List<String> broadcastActions() {
        return shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void startAndStopAreBroadcastOnceAndStopDropsTheInstance() {
        VzwCloudHelper helper = new VzwCloudHelper(activity);
        assertSame(helper, VzwCloudHelper.getInstance());
        // Stopping without a prior start sends no broadcast at all.
        helper.stopCloud();
        assertTrue(broadcastActions().isEmpty());

        helper = new VzwCloudHelper(activity);
        // The second startCloud adds nothing: only one START_CLOUD broadcast appears, followed by
        // END_SETUP from stopCloud.
        helper.startCloud();
        helper.startCloud();
        helper.stopCloud();
        assertEquals(Arrays.asList("com.vcast.mediamanager.START_CLOUD", "com.vcast.mediamanager.END_SETUP"),
                broadcastActions());
        assertNull(VzwCloudHelper.getInstance());
    }

    @Test
    public void uiRequestFailsWithoutStartedCloudOrCloudPackage() throws InterruptedException {
        VzwCloudHelper helper = new VzwCloudHelper(activity);
        // Without startCloud the request fails as soon as the main looper runs once.
        helper.requestUi(onSuccess, onFailure);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failures.get());

        helper.startCloud();
        helper.requestUi(onSuccess, onFailure);
        // With the cloud started but no cloud package installed, the failure comes asynchronously.
        // The loop therefore polls up to 100 times at 20 ms each, about two seconds, idling the
        // main looper on every pass.
        for (int i = 0; i < 100 && failures.get() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, failures.get());
        // Idling six more seconds shows that no second failure and no late success fires
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, failures.get());
        assertEquals(0, successes.get());
        assertFalse(helper.hasPages());
    }

    @Test
    public void componentsWithElementsBecomePagesAndErrorPayloadsAreIgnored() throws Exception {
        VzwCloudHelper helper = new VzwCloudHelper(activity);
        // Before any payload is parsed, page 0 is null rather than an empty list.
        assertNull(helper.getPageElements(0));
        CloudUiFixture.load(helper, CloudUiFixture.UI);
        // The fixture yields at least three pages. The sizes 7 and 6 and the content of page 2's
        // first element pin down the parse.
        assertEquals(7, helper.getPageElements(0).size());
        assertEquals(6, helper.getPageElements(1).size());
        assertEquals("Network", ((JSONObject) helper.getPageElements(2).get(0)).getString("content"));

        // A payload carrying an error key and a string that is not JSON both leave the earlier
        // pages intact.
        helper.parseCloudJson("{\"error\":\"none\",\"type\":\"native_ui\",\"components\":[]}");
        helper.parseCloudJson("not json");
        assertEquals(7, helper.getPageElements(0).size());

        // With pages loaded, showUi reports success once the main looper runs.
        helper.showUi(activity, onSuccess, onFailure);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, successes.get());
    }

    @Test
    public void elementsMapToTheirItems() throws Exception {
        NavButtonItem nav = (NavButtonItem) VzwCloudHelper.createElement(
                new JSONObject("{\"type\":\"navButton\",\"content\":\"Go\"}"));
        // A navButton with no id gets buttonId 0, and its content becomes the label.
        assertEquals(0, nav.buttonId);
        assertEquals("Go", nav.label);
        RadioGroupItem radio = (RadioGroupItem) VzwCloudHelper.createElement(new JSONObject(
                "{\"type\":\"radio_group\",\"header\":\"H\",\"value\":1,\"id\":\"k\",\"items\":[\"a\",\"b\"]}"));
        assertEquals(Arrays.asList("a", "b"), radio.options);
        assertEquals(1, radio.checkedIndex);
        assertEquals("k", radio.prefKey);
        // A radio_group with none of its fields yields null instead of an item.
        assertNull(VzwCloudHelper.createElement(new JSONObject("{\"type\":\"radio_group\"}")));
        CheckBoxItem box = (CheckBoxItem) VzwCloudHelper.createElement(
                new JSONObject("{\"type\":\"checkbox\",\"label\":\"L\",\"id\":\"d\"}"));
        // A checkbox without a value is unchecked, and its id is stored in the description field.
        assertFalse(box.checked);
        assertEquals("d", box.description);
        // An object without a type maps to an item of type OTHERS, while a null object maps to
        // null.
        assertEquals(ItemType.OTHERS, VzwCloudHelper.createElement(new JSONObject("{}")).type);
        assertNull(VzwCloudHelper.createElement(null));
    }

    @Test
    public void selectionsAreBroadcastAsJsonAndMarkCloudDone() throws Exception {
        VzwCloudHelper helper = new VzwCloudHelper(activity);
        // With no selections nothing is broadcast, yet the helper still records that it sent, and
        // cloud done stays false.
        helper.sendSelections(activity);
        assertTrue(broadcastActions().isEmpty());
        assertTrue(helper.hasSentSelections());
        assertFalse(VzwCloudHelper.isCloudDone(activity));

        helper.putSelection("photos", true);
        helper.putSelection("net", 0);
        // Putting the same key twice keeps the last value, so "net" is sent as 1.
        helper.putSelection("net", 1);
        helper.sendSelections(activity);
        Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.vcast.mediamanager.ReceiverSelections.SEND_SELECTIONS", sent.getAction());
        JSONObject json = new JSONObject(sent.getStringExtra("com.vcast.mediamanager.ReceiverSelections.SELECTIONS_OBJECT"));
        // Values travel as strings in the JSON extra: true arrives as "true" and 1 as "1".
        assertEquals("true", json.getString("photos"));
        assertEquals("1", json.getString("net"));
        assertTrue(VzwCloudHelper.isCloudDone(activity));
        // After a send the stored selections are cleared.
        assertNull(helper.getSelection("photos"));
    }
}
