/*
 * Setup screen that lists CSL carrier profiles from the device's CSL map file and applies the one
 * the user picks. CslMapParser supplies the profile names and paths. ProfileListAdapter keeps the
 * selection and writes the chosen path, APN name and operator into this activity's package-visible
 * fields. Pressing next runs SaveProfileTask, which sets the preferred APN through selectApn and
 * stores the index. It then either finishes with a result intent or, after a changed choice from
 * the icon launch, shows dialog 101 and waits for a broadcast through CustomizationReceiver. With
 * no profiles in the map, the screen finishes at once with RESULT_OK.
 */
package com.htc.android.htcsetupwizard.csl;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.activity.BaseSetupActivity;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

public class CslSelectionActivity extends BaseSetupActivity implements AdapterView.OnItemClickListener
{
   /**
    * Updating this URI with an apn_id is how selectApn sets the preferred APN.
    */
   private static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

   private HtcListView listView;

   private boolean receiverRegistered = false;

   /**
    * Path mapped to the selected profile; ProfileListAdapter.setSelectedIndex sets it, and it is
    * sent as the MnsProfilePath extra.
    */
   String profilePath = "";

   /**
    * APN name that selectApn searches for; it stays empty if the selected key is not one the
    * adapter maps.
    */
   String profileKey = "";

   ArrayList profileNames = new ArrayList();

   private ArrayList profileLabels = new ArrayList();

   ArrayList profilePaths = new ArrayList();

   ProfileListAdapter profileAdapter;

   /**
    * Value of the SelectedCslProfile system setting, -1 when absent; SaveProfileTask compares the
    * new choice against it.
    */
   int savedProfileIndex = -1;

   /**
    * Keeps repeated next presses from starting a second SaveProfileTask; nothing in this class
    * clears it.
    */
   private boolean saving = false;

   String mvnoOperator = "";

   /**
    * Registered only on the icon-launch path, while the customization service runs;
    * receiverRegistered tracks whether it must be unregistered.
    */
   private BroadcastReceiver customizationReceiver = new CustomizationReceiver(this);

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      Log.d("OOBE_CslSelectionActivity", "onCreate");
      super.onCreate(savedInstanceState);

      loadProfiles();
      setupProfileList();
   }

   /**
    * Labels are added only for the five keys 45400_1 to 45400_5, so labels stay index-aligned with
    * names only when every key is one of these five.
    */
   private void loadProfiles()
   {
      CslMapParser mapParser = new CslMapParser("/system/customize/csl_mns_map.xml");
      profileNames = mapParser.getProfileNames();
      profilePaths = mapParser.getMappedPaths();

      if (profileNames != null && profileNames.size() > 0)
      {
         for (int i = 0; i < profileNames.size(); i++)
         {
            if (profileNames.get(i).equals("45400_1"))
               profileLabels.add("1O1O");
            else if (profileNames.get(i).equals("45400_2"))
               profileLabels.add("one2free");
            else if (profileNames.get(i).equals("45400_3"))
               profileLabels.add(getString(R.string.csl_name_3));
            else if (profileNames.get(i).equals("45400_4"))
               profileLabels.add(getString(R.string.csl_name_4));
            else if (profileNames.get(i).equals("45400_5"))
               profileLabels.add("New World Mobility");
         }
      }
      else
      {
         Log.d("OOBE_CslSelectionActivity", "No CSL profile");
         // finish() here only marks the activity as finishing; onCreate still calls
         // setupProfileList, which returns early on the same empty list.
         finishWithResult();
      }
   }

   private void setupProfileList()
   {
      if (profileNames == null || profileNames.size() == 0)
      {
         Log.d("OOBE_CslSelectionActivity", "mProfileItemNames: " + profileNames);
         return;
      }
      setContentLayout(R.layout.common_listview);
      setHeaderTitle(R.string.csl_title);

      // listview
      profileAdapter = new ProfileListAdapter(this, this, profileLabels, profileNames);
      listView = (HtcListView) findViewById(R.id.list);

      if (listView != null)
      {
         listView.setAdapter(profileAdapter);
         listView.setOnItemClickListener(this);
      }

      // The stored choice is restored only when it is a valid label index. Otherwise row 0 is
      // selected; for example, a stored 4 with three labels falls back to 0. Either call also
      // fills profilePath, profileKey and mvnoOperator, so next has data to save.
      savedProfileIndex = Settings.System.getInt(getContentResolver(), "SelectedCslProfile", -1);
      if (savedProfileIndex != -1 && savedProfileIndex < profileLabels.size())
         profileAdapter.setSelectedIndex(savedProfileIndex);
      else
         profileAdapter.setSelectedIndex(0);

      setNextEnabled(true);
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id)
   {
      Log.d("OOBE_CslSelectionActivity", "Selected profile: " + profileLabels.get(position) + ", position = " + position);
      if (profileAdapter != null)
         profileAdapter.setSelectedIndex(position);

      // Schedules a redraw of the list on the next animation frame after the selection change.
      parent.postInvalidateOnAnimation();
   }

   @Override
   protected void onPause()
   {
      Log.i("OOBE_CslSelectionActivity", "onPause");
      super.onPause();
      // The receiver stays registered across an ordinary pause, so the broadcast can still arrive
      // while the progress dialog waits. It is dropped when the activity finishes or is destroyed.
      if (isFinishing() && receiverRegistered)
      {
         receiverRegistered = false;
         unregisterReceiver(customizationReceiver);
      }
   }

   @Override
   protected void onDestroy()
   {
      Log.i("OOBE_CslSelectionActivity", "onDestroy");
      super.onDestroy();
      // Drops progress dialog 101, if it was created, along with the activity.
      removeDialog(101);
      if (receiverRegistered)
      {
         receiverRegistered = false;
         unregisterReceiver(customizationReceiver);
      }
   }

   @Override
   protected void handleClick(int id)
   {
      switch (id)
      {
            case R.id.next:
               if (!saving)
               {
                  saving = true;
                  new SaveProfileTask(this).execute();
               }
               break;

            default:
               super.handleClick(id);
               break;
      }
   }

   /**
    * Besides building the result intent, this stores mvnoOperator in the mvno_operator system
    * setting. SaveProfileTask calls it on the UI thread, whether it then finishes the activity or
    * starts the service.
    */
   final Intent buildResultIntent()
   {
      Settings.System.putString(getContentResolver(), "mvno_operator", mvnoOperator);
      final Intent result = new Intent();
      result.putExtra("IsCSLProfile", true);
      result.putExtra("MnsProfilePath", profilePath);
      result.putExtra("LaunchByIcon", launchByIcon);
      return result;
   }

   /**
    * Queries APNs for the SIM's MCC+MNC with a non-empty apn and name, sorted by name, and makes
    * the first row whose name matches bareName, ignoring case, the preferred APN. An empty
    * bareName matches nothing, because the query excludes empty names. No match or any exception
    * leaves the preferred APN unchanged, and exceptions are logged. This runs on SaveProfileTask's
    * background thread.
    */
   void selectApn(final String bareName)
   {
      final Uri preferUri = preferApnUri;
      final String selection = "numeric = ? AND apn <> '' AND name <> ''";
      ContentProviderClient apnsProviderClient = null;
      ContentProviderClient p = null;
      Cursor cursor = null;
      try
      {
         apnsProviderClient = getContentResolver().acquireUnstableContentProviderClient(Telephony.Carriers.CONTENT_URI);
         cursor = apnsProviderClient.query(Telephony.Carriers.CONTENT_URI, new String[] { "_id", "name", "apn", "type", "insert_by" }, selection,
               new String[] { getMccMnc() }, "name ASC");
         String name, apn, key = null;
         if (cursor != null && cursor.moveToFirst())
         {
            while (!cursor.isAfterLast())
            {
               name = cursor.getString(1);
               apn = cursor.getString(2);
               key = cursor.getString(0);
               Log.v("OOBE_CslSelectionActivity", "key = " + key + ", name = " + name + ", apn = " + apn + ", type = " + cursor.getString(3) + ", insertBy + "
                     + cursor.getString(4));

               // key is reset to null on each row that doesn't match, so after the loop it holds
               // the matching row's _id, or null if no row matched.
               if (name.equalsIgnoreCase(bareName))
               {
                  break;
               }
               else
                  key = null;
               cursor.moveToNext();
            }
         }

         Log.d("OOBE_CslSelectionActivity", "selectedKey = " + key);

         if (key != null)
         {
            p = getContentResolver().acquireUnstableContentProviderClient(preferUri);
            final ContentValues values = new ContentValues();
            values.put("apn_id", key);
            p.update(preferUri, values, null, null);
         }
      }
      catch (Exception e)
      {
         Log.w("OOBE_CslSelectionActivity", "Exception: ", e);
      }
      finally
      {
         // The cursor and both clients are closed even when the query or the update throws.
         if (cursor != null)
            cursor.close();
         if (apnsProviderClient != null)
            apnsProviderClient.close();
         if (p != null)
            p.close();
      }
   }

   /**
    * Returns the SIM operator code, taken from slot 0 when multi-SIM is enabled, or an empty
    * string when no TelephonyManager is available.
    */
   private String getMccMnc()
   {
      String mccMnc = "";
      TelephonyManager tm = TelephonyManager.from(this);
      if (tm == null)
      {
         Log.w("OOBE_CslSelectionActivity", "TelephonyManager null");
         return mccMnc;
      }
      if (tm.isMultiSimEnabled())
      {
         mccMnc = tm.getSimOperator(0);
      }
      else
      {
         mccMnc = tm.getSimOperator();
      }
      Log.i("OOBE_CslSelectionActivity", "mccMnc: " + mccMnc);
      return mccMnc;
   }

   /**
    * Finishes with RESULT_OK and no data. It is used both when there are no profiles and when
    * CustomizationReceiver gets either of its broadcasts.
    */
   final void finishWithResult()
   {
      setResult(RESULT_OK);
      finish();
   }

   /**
    * The flag is set first so that onPause and onDestroy know to unregister. Only senders holding
    * the customization permission can deliver to the receiver, which is exported to other apps.
    */
   final void registerCustomizationReceiver()
   {
      receiverRegistered = true;
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.htc.intent.action.CUSTOMIZATION_CHANGE");
      filter.addAction("com.htc.action.CSL");
      registerReceiver(customizationReceiver, filter, "htc.permission.CUSTOMIZATION_CHANGE", null, RECEIVER_EXPORTED);
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog;
      switch (id)
      {
            // Indeterminate progress dialog that the user can't cancel, shown while the
            // customization service runs.
            case 101:
               HtcProgressDialog pd = new HtcProgressDialog(this);
               dialog = pd;
               pd.setMessage(this.getString(R.string.csl_loading));
               pd.setIndeterminate(true);
               pd.setCancelable(false);
               pd.getWindow().setFlags(0x00000004, 0x00000004);
               Util.setupDialog(dialog);
               break;
            default:
               dialog = super.onCreateDialog(id);
      }
      return dialog;
   }

}
