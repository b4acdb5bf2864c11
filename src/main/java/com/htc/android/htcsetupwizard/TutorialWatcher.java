/*
 * Polls on the service's handler every 50 ms until the TalkBack tutorial is on top, then schedules
 * TranslucentLauncher 2200 ms later. The polling has no limit.
 */
package com.htc.android.htcsetupwizard;

import android.util.Log;

class TutorialWatcher
    implements Runnable
{
    final TalkBackOverlayService service;

    TutorialWatcher(TalkBackOverlayService service)
    {
        this.service = service;
    }

    public void run()
    {
        if(service.isTalkBackTutorialOnTop())
        {
            Log.v("OOBE_TalkBackOverlayService", "tutorial on top");
            service.handler.postDelayed(new TranslucentLauncher(this), 2200L);
        } else
        {
            service.handler.postDelayed(this, 50L);
        }
    }
}
