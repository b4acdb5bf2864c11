/*
 * Receives onTimeout from InstallTimeoutHandler when it handles message 207.
 */
package com.htc.android.htcsetupwizard.utils;

public abstract class TimeoutCallback {
    public abstract void onTimeout();
}
