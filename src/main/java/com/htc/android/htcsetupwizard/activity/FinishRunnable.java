/*
 * Runnable that ends a CloudWelcomeVzwActivity: run turns the activity's succeeded flag into the
 * result code and finishes it, reading the flag when run executes, not when the runnable is built.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;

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
      // RESULT_OK when activity.succeeded is set, RESULT_BACK_KEY otherwise.
      activity.setResult(activity.succeeded ? Activity.RESULT_OK : HTCSetupWizardConstants.RESULT_BACK_KEY);
      activity.finish();
   }
}
