/*
 * Receives the outcome of each scroll-position check: either more scrolling is still needed or the
 * end has been reached.
 */
package com.htc.android.htcsetupwizard;

public interface MoreScrollCallback {
    void onMoreScrollRequired();
    void onMoreScrollDone();
}
