/*
 * Reads a Wi-Fi IMS enable flag from a named config section and caches it in static fields after
 * the first successful read.
 */
package com.htc.lib3.wfc;

import android.util.Log;

import com.htc.common.config.ConfigManager;
import com.htc.common.config.ConfigReader;

public class WfcUtils
{
  private static boolean tmoImsLoaded = false;
  private static boolean wifiImsEnabled = false;
  private static boolean intlImsLoaded = false;
  private static boolean captionFailTwiceReenableEnabled = false;

    public static boolean isTmoWifiImsEnabled()
    {
        if (tmoImsLoaded) {
            return wifiImsEnabled;
        } else {
            ConfigManager manager = new ConfigManager();
            if (manager != null) {
                // When no reader is available, nothing is cached and false is returned, so the
                // next call tries the lookup again.
                ConfigReader reader = manager.getReader("TMOUS_IMS", 1, false);
                if (reader != null) {
                    // A missing key gives false. Once tmoImsLoaded is set, later calls return the
                    // cached value without reading the config again.
                    wifiImsEnabled = reader.getBoolean("enable_wifi_ims", false);
                    tmoImsLoaded = true;
                    return wifiImsEnabled;
                } else {
                    Log.e("[TMOUS_IMS]WFCUtils", "enableTmoWifiIms, reader is null.");
                }
            } else {
                Log.e("[TMOUS_IMS]WFCUtils", "enableTmoWifiIms, manager is null.");
            }
        }
        return false;
    }
};
