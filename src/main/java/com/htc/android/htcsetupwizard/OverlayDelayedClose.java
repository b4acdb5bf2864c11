/*
 * Second half of the delayed close. It reports a finished state to the overlay listener, if one is
 * set, then stops the service.
 */
package com.htc.android.htcsetupwizard;

class OverlayDelayedClose
    implements Runnable
{
    final OverlayCloseListener parent;

    OverlayDelayedClose(OverlayCloseListener parent)
    {
        this.parent = parent;
    }

    public void run()
    {
        if(TalkBackOverlayService.listener != null)
            TalkBackOverlayService.listener.onStateChanged(true);
        parent.service.stopSelf();
    }
}
