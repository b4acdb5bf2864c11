/* Stand-in for the setup-wizard layout library's tap counter: fed the window's touch events, it
 * counts taps on a view that follow each other within the double-tap timeout and reports each. */
package com.android.setupwizardlib.a;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class a {
    private final b listener;
    private final View view;
    private final int touchSlop;
    private int count;
    private boolean tracking;
    private float downX;
    private float downY;
    private long lastUpTime;

    public a(b listener, View view) {
        this.listener = listener;
        this.view = view;
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    /** Starts counting afresh. */
    public void a() {
        count = 0;
        tracking = false;
    }

    public void a(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = isOnView(ev);
                downX = ev.getRawX();
                downY = ev.getRawY();
                if (ev.getEventTime() - lastUpTime > ViewConfiguration.getDoubleTapTimeout()) {
                    count = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawX() - downX) > touchSlop
                        || Math.abs(ev.getRawY() - downY) > touchSlop) {
                    tracking = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracking && isOnView(ev)) {
                    lastUpTime = ev.getEventTime();
                    listener.a(++count);
                } else {
                    count = 0;
                }
                tracking = false;
                break;
            default:
                tracking = false;
                break;
        }
    }

    private boolean isOnView(MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX() - location[0];
        float y = ev.getRawY() - location[1];
        return view.isShown() && x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }
}
