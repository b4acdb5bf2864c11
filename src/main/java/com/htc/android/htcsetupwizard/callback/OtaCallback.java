package com.htc.android.htcsetupwizard.callback;

/**
 * The demo-mode password dialog reports to the activation screen that opened it.
 */
public interface OtaCallback {

    /**
     * The user entered number as the password.
     */
    void onNumberReceived(String number);

    /**
     * The dialog was cancelled, so the tap countdown starts over.
     */
    void onDemoModeToggle();
}
