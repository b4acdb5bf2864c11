/*
 * Sends SystemPropService intents with prop_key and prop_value extras, then reads the result
 * through SystemProperties. A non-empty key sets the named property. An empty or missing key
 * leaves the earlier value "on" untouched.
 */
package com.htc.android.htcsetupwizard.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemProperties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sets a system property on request from another setup component. */
@RunWith(RobolectricTestRunner.class)
public class SystemPropServiceTest {
    private void send(Intent intent) {
        // handleIntent runs the service's work on the test thread, so the property can be read
        // right away.
        Robolectric.buildIntentService(SystemPropService.class, intent).create().handleIntent();
    }

    @Test
    public void setsTheNamedPropertyAndIgnoresRequestsWithoutAName() {
        send(new Intent().putExtra("prop_key", "persist.oobe.test").putExtra("prop_value", "on"));
        assertEquals("on", SystemProperties.get("persist.oobe.test"));
        send(new Intent().putExtra("prop_key", "").putExtra("prop_value", "off"));
        send(new Intent().putExtra("prop_value", "off"));
        assertEquals("on", SystemProperties.get("persist.oobe.test"));
    }
}
