/*
 * Setup modes; FunctionSupport uses them to narrow which steps may run.
 */
package com.htc.android.htcsetupwizard;

public enum ActivityMode {
    NONE,
    POST_R2G_SETUP_ACTIVITY,
    NON_OWNER_OEM_POST_SETUP
}
