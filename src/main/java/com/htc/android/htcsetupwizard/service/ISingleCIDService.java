/*
 * Binder interface whose two calls SingleCIDStub dispatches by transaction codes 1 and 2.
 */
package com.htc.android.htcsetupwizard.service;

import android.os.IInterface;

public interface ISingleCIDService extends IInterface {

    public boolean writePropPath(String path);

    public void resetLocationManager(String extra);
}
