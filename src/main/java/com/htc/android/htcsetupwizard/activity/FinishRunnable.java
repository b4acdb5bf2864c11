package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;

class FinishRunnable implements Runnable
{
   final CloudWelcomeVzwActivity activity;

   FinishRunnable(CloudWelcomeVzwActivity activity)
   {
      super();
      this.activity = activity;
   }

   @Override
   public void run()
   {
      // RESULT_OK when activity.succeeded is set, result code 2 otherwise.
      activity.setResult(activity.succeeded ? Activity.RESULT_OK : 2);
      activity.finish();
   }
}
