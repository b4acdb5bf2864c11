/*
 * Stand-in for the system image's debug switches, the one class also standing for
 * com.htc.common.debug.DebugConfig, com.htc.base.debug.DebugConfig and com.htc.b.b.a: every flag
 * is the system property debug.config (true, 1, yes or on), read once, off by default.
 */
package com.htc.lib.debug;

import android.os.SystemProperties;

public class DebugConfig {

    public static final boolean DEBUG = SystemProperties.getBoolean("debug.config", false);

    public static final boolean enabled = DEBUG;

    public static final boolean debug = DEBUG;
}
