/*
 * Abstract callback that delivers a single boolean outcome through onResult.
 */
package com.htc.android.htcsetupwizard;

public abstract class StateResultListener {
    abstract public void onResult(boolean result);
}
