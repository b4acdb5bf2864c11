/*
 * Implements the two binder calls for SingleCIDService. writePropPath builds a new
 * PropSocketClient for each call and returns its result. resetLocationManager wraps the file name
 * in a Bundle under "fileName" and sends it to the location service's "gps" provider as the
 * "set_gps_conf" extra command.
 */
package com.htc.android.htcsetupwizard.service;

import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.htc.lib.debug.DebugConfig;

class SingleCIDBinder extends SingleCIDStub
{
    final SingleCIDService service;

    SingleCIDBinder(SingleCIDService service) {
        super();
        this.service = service;
    }

    public boolean writePropPath(String filePath) {
        Log.d("OOBE_SingleCIDService", "writePropPath");
        PropSocketClient client = new PropSocketClient(service);
        return client.writePropPath(filePath);
    }

    public void resetLocationManager(String fileName) {
        Log.d("OOBE_SingleCIDService", "resetLocationManager");
        if (DebugConfig.enabled) {
            Log.i("OOBE_SingleCIDService", " path: " + fileName);
        }
        LocationManager locationManager = (LocationManager)service.getSystemService("location");
        // A null manager ends the call quietly; the caller gets no error, since the method returns
        // void.
        if (locationManager == null) {
            Log.d("OOBE_SingleCIDService", "locationManager = null");
            return;
        }

        Bundle extraCommand = new Bundle();
        extraCommand.putString("fileName", fileName);
        // Exceptions from the provider are logged and swallowed, so to the caller a failed send
        // looks the same as a successful one.
        try {
            locationManager.sendExtraCommand("gps", "set_gps_conf", extraCommand);
        } catch(Exception e) {
            Log.w("OOBE_SingleCIDService", "sendExtraCommand exception: ", e);
        }
    }
}
