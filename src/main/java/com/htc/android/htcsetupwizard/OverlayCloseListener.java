/*
 * Close-button handler for the TalkBack overlay. Under the isCustomer13 config it opens the locale
 * picker and stops the service 300 ms later. Otherwise it reports finished and stops at once.
 */
package com.htc.android.htcsetupwizard;

import android.view.View;

class OverlayCloseListener implements View.OnClickListener
{
    final TalkBackOverlayService service;

    OverlayCloseListener(TalkBackOverlayService service)
    {
        this.service = service;
    }

    public void onClick(View view)
    {
        if(ProjectConfig.isCustomer13)
        {
            service.launchLocalePicker();
            service.handler.postDelayed(new OverlayDelayedClose(this), 300L);
        } else
        {
            if(TalkBackOverlayService.listener != null)
                TalkBackOverlayService.listener.onStateChanged(true);
            service.stopSelf();
        }
    }
}
