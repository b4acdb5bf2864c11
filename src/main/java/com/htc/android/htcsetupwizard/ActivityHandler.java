/*
 * Runs MainActivity's main-thread work by message code, chiefly a watchdog loop on code 205 that
 * re-posts itself every 500 ms until the activity is paused. While isBackNavigation() returns
 * true, the loop counts polls in the activity's pollCount and shows oobe_helper's progress dialog.
 * Once enough polls pass, it re-runs the current step. The loop shares pollCount, oobe_helper,
 * paused and mHandler with the activity, so those must stay consistent with any other code that
 * touches them.
 */
package com.htc.android.htcsetupwizard;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.android.htcsetupwizard.utils.CustomAppInstallerHelper;

class ActivityHandler extends Handler
{
  final MainActivity activity;

  ActivityHandler(MainActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Message codes: 204 customized values, 205 activity-running poll, 209 progress, 210 connecting
   * dialog, 211 replay pending result, 301 start step, 302 finish. Other codes are ignored.
   */
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 204:
      this.activity.setCustomizedValues();
      break;
    case 205:
      Log.d("OOBE_MainActivity", "check activity running retry: " + this.activity.pollCount);
      // Polls every 500 ms; shows progress after 2 s and restarts the current step after 20 tries.
      if (this.activity.isBackNavigation())
      {
        // Resets the counter and dismisses the dialog before re-running, so a fresh round of 20
        // polls starts from zero. currentStep is lowered by one right before advanceStep(true) is
        // called.
        if (this.activity.pollCount >= 20)
        {
          Log.d("OOBE_MainActivity", "re-start activity");
          this.activity.pollCount = 0;
          this.activity.oobe_helper.dismiss();
          this.activity.lastRequestCode = -1;
          this.activity.currentStep--;
          this.activity.advanceStep(true);
        }
        else
        {
          // 500 * pollCount is the elapsed time in ms. With pollCount 4 it is 2000, so the dialog
          // first shows on the fifth poll, and the isShowing check keeps it from being shown
          // again.
          if ((500 * this.activity.pollCount >= 2000) && (!this.activity.oobe_helper.isShowing()))
            this.activity.oobe_helper.show(R.string.general_progressbar_title);
          this.activity.pollCount++;
        }
      }
      else
      {
        Log.d("OOBE_MainActivity", "check top activity found pass");
        // The dialog stays up while the setup helper is running or a custom app is installing, so
        // progress for that work remains visible.
        if ((!this.activity.saveRestoreHelper.setupHelper.isRunning()) && (!CustomAppInstallerHelper.isInstalling()))
          this.activity.oobe_helper.dismiss();
        this.activity.pollCount = 0;
      }
      // Dropping any queued 205 first keeps at most one poll pending, even when 205 was also sent
      // from elsewhere.
      this.activity.mHandler.removeMessages(205);
      // Once paused, the loop stops rescheduling, and 205 has to be sent again to resume it.
      if (!this.activity.paused)
        this.activity.mHandler.sendEmptyMessageDelayed(205, 500L);
      break;
    case 209:
      this.activity.oobe_helper.show(R.string.general_progressbar_title);
      break;
    case 210:
      this.activity.showConnectingDialog();
      break;
    case 211:
      // If the activity is finishing, the replay is skipped and pendingActivityResult is left as
      // it is.
      if (this.activity.isFinishing())
      {
        Log.w("OOBE_MainActivity", "post onActivityResult: isFinishing");
        break;
      }
      if (this.activity.pendingActivityResult != null)
      {
        Log.w("OOBE_MainActivity", "post onActivityResult");
        // The field is cleared only after the call returns, so it is still set while
        // onActivityResult runs.
        this.activity.onActivityResult(this.activity.pendingActivityResult.requestCode, this.activity.pendingActivityResult.resultCode, this.activity.pendingActivityResult.data);
        this.activity.pendingActivityResult = null;
      }
      break;
    case 301:
      this.activity.startCurrentStep();
      break;
    case 302:
      this.activity.finish();
      break;
    default:
      break;
    }
  }
}
