/*
 * Tests how the services manager chooses between two carrier flows. When the backup assistant
 * service resolves and binds, the manager takes that flow and holds the bound interface in a
 * static field; otherwise it creates the cloud helper. The After method clears the static
 * interface and any cloud helper instance, since both outlive a single test. stop(true) ends
 * whichever flow ran: it tears down the cloud helper with an end-of-setup broadcast, or unbinds
 * the backup assistant connection.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Looper;
import com.htc.android.htcsetupwizard.activity.FakeBackupAssistantFixture;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier services the wizard starts: the backup assistant binding or else the cloud helper. */
@RunWith(RobolectricTestRunner.class)
public class VzwServicesManagerVzwTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity wizard = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void reset() {
        VzwServicesManager.baInterface = null;
        if (VzwCloudHelper.getInstance() != null) {
            VzwCloudHelper.getInstance().stopCloud();
        }
    }

    @Test
    public void withoutBackupAssistantTheCloudFlowRunsAndStopEndsIt() {
        VzwServicesManager services = new VzwServicesManager(wizard, true);
        // No backup assistant service is registered in this test, so start falls back to the cloud
        // helper.
        services.start(null);
        assertFalse(services.isBaFlow());
        assertNotNull(services.getCloudHelper());
        assertSame(services.getCloudHelper(), VzwCloudHelper.getInstance());
        assertNull(VzwServicesManager.getBaInterface());

        services.getCloudHelper().startCloud();
        // Stopping drops the helper from both the manager and the static instance, and END_SETUP
        // is the last broadcast sent.
        services.stop(true);
        assertNull(services.getCloudHelper());
        assertNull(VzwCloudHelper.getInstance());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.vcast.mediamanager.END_SETUP", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void backupAssistantIsBoundAndReleased() {
        ComponentName component = new ComponentName("com.htc.vzwba", "com.htc.vzwba.ContactSyncService");
        // Registers the service and an intent filter for its action so the package manager
        // resolves it. It then maps the component to the fake binder that bind returns.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter("com.htc.vzwba.contactsync"));
        FakeBackupAssistantFixture service = new FakeBackupAssistantFixture(0);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service);

        VzwServicesManager services = new VzwServicesManager(wizard, true);
        services.start(null);
        // Binding completes through the main looper, so the interface is only set after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(services.isBaFlow());
        assertNull(services.getCloudHelper());
        assertSame(service, VzwServicesManager.getBaInterface());
        // In the backup assistant flow, provisioning is reported as inactive.
        assertFalse(Util.isProvisioningActive());

        // The connection is saved before stop so the test can check it was unbound. The test then
        // calls its disconnect callback, which clears the static interface.
        ServiceConnection connection = services.connection;
        services.stop(true);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
        connection.onServiceDisconnected(component);
        assertNull(VzwServicesManager.getBaInterface());
    }
}
