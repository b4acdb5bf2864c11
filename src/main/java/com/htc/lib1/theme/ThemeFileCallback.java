/*
 * Listener base whose hooks do nothing, so subclasses override only what they need.
 */
package com.htc.lib1.theme;

import android.content.Context;

public abstract class ThemeFileCallback {
    public void onCompleted(Context context, ThemeFileTaskResult result) {
    }

    public void onCanceled(Context context, ThemeFileTaskResult result) {
    }
}
