/*
 * Runs once the tutorial is on top. It opens TranslucentActivity from the overlay service, then
 * tells the static overlay listener, if set, that the overlay was dismissed.
 */
package com.htc.android.htcsetupwizard;

import android.content.Intent;
import android.util.Log;

import com.htc.android.htcsetupwizard.activity.TranslucentActivity;

class TranslucentLauncher
    implements Runnable
{
    final TutorialWatcher parent;

    TranslucentLauncher(TutorialWatcher parent)
    {
        this.parent = parent;
    }

    public void run()
    {
        Log.v("OOBE_TalkBackOverlayService", "start translucent");
        Intent intent = new Intent(parent.service, TranslucentActivity.class);
        // Needed to start an activity from a service context. onDismiss fires after the start
        // call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        parent.service.startActivity(intent);
        if(TalkBackOverlayService.listener != null)
            TalkBackOverlayService.listener.onDismiss();
    }
}
