/*
 * Polls an HtcScrollView's scroll offset and fires its settle listener once the offset is the same
 * on two checks, scrollStopDelay apart.
 */
package com.htc.android.htcsetupwizard.activity;

class ScrollSettleRunnable
    implements Runnable
{
    final HtcScrollView scrollView;

    ScrollSettleRunnable(HtcScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void run() {
        int currentScrollY = this.scrollView.getScrollY();
        if (this.scrollView.lastScrollY == currentScrollY) {
            if (this.scrollView.scrollStoppedListener != null)
                this.scrollView.scrollStoppedListener.onScrollSettled();
        } else {
            // For example, reading 120 and then 180 stores 180 and checks again; a later 180
            // reports settled.
            this.scrollView.lastScrollY = currentScrollY;
            this.scrollView.postDelayed(this, HtcScrollView.scrollStopDelay);
        }
    }


}
