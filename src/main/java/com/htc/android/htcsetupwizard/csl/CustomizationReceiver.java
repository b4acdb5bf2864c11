/*
 * Broadcast receiver that ends CslSelectionActivity: the customization-change action and the CSL
 * action both finish it with RESULT_OK, while a null intent or any other action is ignored.
 */
package com.htc.android.htcsetupwizard.csl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class CustomizationReceiver extends BroadcastReceiver
{
   final CslSelectionActivity activity;

   CustomizationReceiver(CslSelectionActivity activity)
   {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      if (intent == null)
         return;

      // The filter registered by the activity admits only these two actions, and both branches end
      // in the same finish.
      if (intent.getAction().equals("com.htc.intent.action.CUSTOMIZATION_CHANGE"))
      {
         Log.d("OOBE_CslSelectionActivity", "Customization finished");
         activity.finishWithResult();
      }
      else if (intent.getAction().equals("com.htc.action.CSL"))
      {
         Log.d("OOBE_CslSelectionActivity", "CSL case");
         activity.finishWithResult();
      }
   }
}
