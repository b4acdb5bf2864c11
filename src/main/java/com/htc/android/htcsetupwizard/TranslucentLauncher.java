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
        // 0x10000000 is FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a service
        // context. onDismiss fires after the start call.
        intent.addFlags(0x10000000);
        parent.service.startActivity(intent);
        if(TalkBackOverlayService.listener != null)
            TalkBackOverlayService.listener.onDismiss();
    }
}
