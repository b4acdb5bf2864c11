/*
 * List adapter for CslSelectionActivity's profile rows, each showing a label and a radio button
 * checked only at the selected index. Row count and getItem come from the profile keys while the
 * labels supply the text, so labels must be in the same order as keys and at least as many.
 * setSelectedIndex also copies the mapped path, APN name and operator into the activity fields
 * that SaveProfileTask later reads.
 */
package com.htc.android.htcsetupwizard.csl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.android.htcsetupwizard.R;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.util.ArrayList;

class ProfileListAdapter extends BaseAdapter
{
   final CslSelectionActivity activity;

   private LayoutInflater inflater = null;

   private ArrayList labels;

   private ArrayList keys;

   /**
    * Stays -1 until setSelectedIndex is called, so no row is checked before that.
    */
   private int selectedIndex = -1;

   ProfileListAdapter(CslSelectionActivity activity, Context context, ArrayList labels, ArrayList keys)
   {
      super();
      this.activity = activity;
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.labels = labels;
      this.keys = keys;
   }

   @Override
   public int getCount()
   {
      return (keys.size());
   }

   @Override
   public Object getItem(int position)
   {
      return (keys.get(position));
   }

   @Override
   public long getItemId(int position)
   {
      return (position);
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      // A fresh row is inflated on every call and convertView is not reused, so each bind rebuilds
      // the whole item.
      HtcListItem oView = (HtcListItem) inflater.inflate(R.layout.common_radio_listitem, null);
      if (oView != null)
      {
         oView.setLastComponentAlign(true);
         HtcListItem2LineText oHtcListItem2LineText = (HtcListItem2LineText) oView.findViewById(R.id.title);
         if (oHtcListItem2LineText != null)
         {
            oHtcListItem2LineText.setPrimaryText(labels.get(position).toString());
            oHtcListItem2LineText.setSecondaryTextVisibility(View.GONE);
         }
         HtcRadioButton oHtcRadioButton = (HtcRadioButton) oView.findViewById(R.id.radio);
         if (oHtcRadioButton != null)
         {
            oHtcRadioButton.setChecked(selectedIndex == position);
         }
      }

      return oView;
   }

   public void setSelectedIndex(int index)
   {
      selectedIndex = index;
      // profilePath changes only when a path exists at this index; otherwise it keeps its previous
      // value.
      if (activity.profilePaths != null && activity.profilePaths.size() > selectedIndex)
         activity.profilePath = (String) activity.profilePaths.get(selectedIndex);

      // Keys 45400_1 and 45400_3 share one name, 45400_2 and 45400_4 share another, and 45400_5
      // has a third. For example, index 2 holding 45400_3 sets both fields to 1O1O. Any other key
      // leaves profileKey and mvnoOperator unchanged, and index must be a valid position in keys.
      if (keys.get(index).equals("45400_1") || keys.get(index).equals("45400_3"))
      {
         activity.profileKey = "1O1O";
         activity.mvnoOperator = "1O1O";
      }
      else if (keys.get(index).equals("45400_2") || keys.get(index).equals("45400_4"))
      {
         activity.profileKey = "one2free";
         activity.mvnoOperator = "one2free";
      }
      else if (keys.get(index).equals("45400_5"))
      {
         activity.profileKey = "New World Mobility";
         activity.mvnoOperator = "New World Mobility";
      }
      notifyDataSetChanged();
   }

   public int getSelectedIndex()
   {
      return selectedIndex;
   }
}
