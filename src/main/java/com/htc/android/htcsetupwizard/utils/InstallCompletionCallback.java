/*
 * Notified through onComplete when app installation finishes or its wait times out.
 */
package com.htc.android.htcsetupwizard.utils;

public abstract class InstallCompletionCallback {
    public abstract void onComplete();
}
