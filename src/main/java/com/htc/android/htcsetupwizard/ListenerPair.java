/*
 * Holds a pre-draw listener and a window-focus listener together so both can be passed or stored
 * as one value. Both fields are public and can be reassigned.
 */
package com.htc.android.htcsetupwizard;

import android.view.ViewTreeObserver;

public class ListenerPair {
    public ViewTreeObserver.OnPreDrawListener preDrawListener;
    public ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

    public ListenerPair(final ViewTreeObserver.OnPreDrawListener preDrawListener,
            final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener) {
        super();
        this.preDrawListener = preDrawListener;
        this.windowFocusListener = windowFocusListener;
    }

}
