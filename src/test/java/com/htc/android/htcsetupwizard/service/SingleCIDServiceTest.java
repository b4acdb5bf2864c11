/*
 * Builds SingleCIDService with Robolectric and checks two things. The first test checks that
 * create() puts the service in the foreground, with a notification whose channel is registered
 * with NotificationManager. The second test checks that the binder from onBind follows the AIDL
 * protocol for ISingleCIDService. It uses raw Parcels instead of a generated proxy. It first sends
 * the standard INTERFACE_TRANSACTION to read the descriptor. It then sends transaction code 1 with
 * an interface token and a path string, reading the reply's exception header before the int
 * result.
 */
package com.htc.android.htcsetupwizard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The bound service through which the customization setup writes its property path. */
@RunWith(RobolectricTestRunner.class)
public class SingleCIDServiceTest {
    /**
     * The interface token written before transaction 1 must match this descriptor.
     */
    private static final String DESCRIPTOR = "com.htc.android.htcsetupwizard.service.ISingleCIDService";

    @Test
    public void runsInTheForegroundWithAValidNotification() {
        ServiceController<SingleCIDService> controller = Robolectric.buildService(SingleCIDService.class).create();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        // Since Android 8 a foreground notification must name a channel that exists.
        assertNotNull(notification.getChannelId());
        assertNotNull(controller.get().getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()));
        controller.destroy();
    }

    @Test
    public void binderAnswersItsInterfaceAndReportsAFailedPropertyWrite() throws Exception {
        // onBind is called directly, and the intent's content plays no part in the test.
        IBinder binder = Robolectric.buildService(SingleCIDService.class).create().get().onBind(new Intent());
        // The binder returns itself for this descriptor, which shows that a local implementation
        // is registered under DESCRIPTOR.
        assertSame(binder, binder.queryLocalInterface(DESCRIPTOR));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Binder answers INTERFACE_TRANSACTION itself by writing its descriptor string into the
        // reply.
        assertEquals(true, binder.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals(DESCRIPTOR, reply.readString());

        // New parcels are used for the second call, because the first reply has already been read
        // from.
        data = Parcel.obtain();
        reply = Parcel.obtain();
        // The AIDL stub checks this token against its descriptor before it reads the arguments.
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString("/system/customize/prop.conf");
        binder.transact(1, data, reply, 0);
        // An AIDL reply starts with an exception header. readException throws if the service
        // reported one, and it has to be read before the int result can be.
        reply.readException();
        // No property socket here: the write is reported as failed.
        assertEquals(0, reply.readInt());
    }
}
