/*
 * Chooses whether the end-of-list scroll is required on every visit, or only until it has been
 * done once for a screen class.
 */
package com.htc.android.htcsetupwizard;

public enum ScrollPolicy {
    ALWAYS, ONCE
};
