/*
 * Stand-in for the UI library's configuration helper, which an activity calls on each
 * configuration change to apply the library's own display settings to itself. A plain system
 * image has no such settings, so nothing is applied and the framework's configuration stands.
 */
package com.htc.lib.ui;

import android.content.Context;

public class ConfigurationHelper {

    public static void applyConfiguration(Context context) {
    }
}
