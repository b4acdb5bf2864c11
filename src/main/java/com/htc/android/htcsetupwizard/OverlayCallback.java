/*
 * Listener told when the overlay is dismissed or changes state.
 */
package com.htc.android.htcsetupwizard;

public interface OverlayCallback {

    public abstract void onDismiss();

    public abstract void onStateChanged(boolean finished);
}
