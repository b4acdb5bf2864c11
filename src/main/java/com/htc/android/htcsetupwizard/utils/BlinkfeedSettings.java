package com.htc.android.htcsetupwizard.utils;

/**
 * Blinkfeed consent settings.
 */
public class BlinkfeedSettings {
    /**
     * The precise location consent flag.
     */
    public boolean preciseLocation;
    /**
     * The usage data consent flag.
     */
    public boolean usageData;

}
