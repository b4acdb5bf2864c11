/*
 * Saves the chosen CSL profile off the UI thread, then ends the setup step or hands it off.
 * doInBackground applies the APN and stores the selected index in the SelectedCslProfile setting.
 * onPostExecute builds the result intent and either returns it as the activity result or sends it
 * to the customization service. In the service case, CslSelectionActivity's receiver finishes the
 * activity later.
 */
package com.htc.android.htcsetupwizard.csl;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.htc.android.htcsetupwizard.Util;

class SaveProfileTask extends AsyncTask<Void, Void, Void>
{
   final CslSelectionActivity activity;

   SaveProfileTask(CslSelectionActivity activity)
   {
      super();
      this.activity = activity;
   }

   @Override
   protected Void doInBackground(Void... params)
   {
      Log.d("OOBE_CslSelectionActivity", "DbName = " + activity.profileKey + ", Operator = " + activity.mvnoOperator + ", Path = " + activity.profilePath);
      activity.selectApn(activity.profileKey);
      Settings.System.putInt(activity.getContentResolver(), "SelectedCslProfile", activity.profileAdapter.getSelectedIndex());
      return null;
   }

   @Override
   protected void onPostExecute(Void result)
   {
      Intent intent = activity.buildResultIntent();
      if (activity.launchByIcon)
      {
         // For example, a saved index of 1 and a new selection of 2 start the service, while
         // choosing 1 again finishes at once; with no saved index (-1), any selection starts the
         // service. The dialog and receiver are set up before startService, so a broadcast from
         // the service finds the receiver registered.
         if (activity.profileAdapter.getSelectedIndex() != activity.savedProfileIndex && activity.profileAdapter.getSelectedIndex() < activity.profileNames.size())
         {
            activity.showDialog(101);
            activity.registerCustomizationReceiver();
            intent.setClassName("com.htc.CustomizationSetup", "com.htc.CustomizationSetup.SetupService");
            activity.startService(intent);
         }
         else
         {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
         }
      }
      else
      {
         Util.setUserOperated(activity);
         activity.setResult(Activity.RESULT_OK, intent);
         activity.finish();
      }
   }
}
