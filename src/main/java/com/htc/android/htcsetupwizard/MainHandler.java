/*
 * Dispatches numbered messages on the wizard activity's handler to that activity's steps. These
 * steps start the next step, show the connecting or progress dialog, run the pending action, start
 * the alternate setup flow, and replay a held activity result. Message 205 is a self-reposting
 * poll that watches whether the launched page reached the top, and pollCount is shared with the
 * activity across polls.
 */
package com.htc.android.htcsetupwizard;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class MainHandler extends Handler {
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 303:
            activity.startNextSuwStep(activity.getDefaultRequestCode());
            break;
        case 205:
            // Polls every 500 ms until the launched page is on top; relaunches it after 20 tries.
            Log.d(activity.logTag, "check activity running retry: " + activity.pollCount);
            if(!SuwMainActivity.needsTopActivityCheck(activity)) {
                Log.d(activity.logTag, "check top activity found pass");
                if(!activity.isPageEnabled()) {
                    activity.activityCleaner.dismiss();
                }
                activity.pollCount = 0;
            } else if(activity.pollCount >= 20) {
                Log.d(activity.logTag, "re-start activity");
                // The log calls this a restart. After 20 polls at 500 ms, about 10 s, without the
                // page on top, the dialog is dropped and advanceStep(true) runs with
                // lastRequestCode reset and currentStep moved back one.
                activity.pollCount = 0;
                activity.activityCleaner.dismiss();
                activity.lastRequestCode = -1;
                activity.currentStep--;
                activity.advanceStep(true);
            } else {
                // The condition first holds at pollCount 4, the fifth poll, so the progress dialog
                // appears about 2 s in unless it is already showing.
                if(500 * activity.pollCount >= 2000 && !activity.activityCleaner.isShowing()) {
                    activity.activityCleaner.show(R.string.general_progressbar_title);
                }
                activity.pollCount++;
            }
            // Removing any queued 205 first keeps a single poll pending. Polling goes on every 500
            // ms even after the page is found, and it stops only while paused.
            activity.handler.removeMessages(205);
            if(!activity.paused) {
                activity.handler.sendEmptyMessageDelayed(205, 500L);
            }
            break;
        case 210:
            activity.startConnectingDialog();
            break;
        case 209:
            activity.activityCleaner.show(R.string.general_progressbar_title);
            break;
        case 302:
            activity.startGoogleSuwFlow();
            break;
        case 301:
            SuwMainActivity.runPendingAction(activity);
            break;
        // The held result passes through onActivityResult and is then cleared. If the activity is
        // finishing, nothing runs and pendingResult stays set.
        case 211:
            if(activity.isFinishing()) {
                Log.w(activity.logTag, "post onActivityResult: isFinishing");
            } else if(activity.pendingResult != null) {
                Log.w(activity.logTag, "post onActivityResult");
                activity.onActivityResult(activity.pendingResult.requestCode, activity.pendingResult.resultCode, 
                        activity.pendingResult.data);
                activity.pendingResult = null;
            }
            break;
        }
    }

    final SuwMainActivity activity;

    MainHandler(SuwMainActivity activity)
    {
        this.activity = activity;
    }
}
