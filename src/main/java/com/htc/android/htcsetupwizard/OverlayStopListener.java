/*
 * Stop-button handler. It turns TalkBack off, reports false to the overlay listener if one is set,
 * then stops the service.
 */
package com.htc.android.htcsetupwizard;

import android.view.View;

class OverlayStopListener
    implements View.OnClickListener
{
    final TalkBackOverlayService service;

    OverlayStopListener(TalkBackOverlayService service)
    {
        this.service = service;
    }

    public void onClick(View view)
    {
        service.disableTalkBack();
        if(TalkBackOverlayService.listener != null)
            TalkBackOverlayService.listener.onStateChanged(false);
        service.stopSelf();
    }
}
