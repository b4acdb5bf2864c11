/*
 * Adapter that shows one item's option labels as a single-choice list of radio buttons for
 * CloudNetworkVzwActivity. The starting choice comes from the activity's cloud selections under
 * the item's preference key and falls back to the item's default index. The adapter also adds
 * itself, paired with that key, to the activity's radioAdapters list. setSelectedIndex redraws the
 * list so only the row at the new index is checked.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.RadioGroupItem;

import java.util.ArrayList;

class RadioListAdapter extends BaseAdapter
{
   final CloudNetworkVzwActivity activity;

   private ArrayList labels;

   private int selectedIndex;

   RadioListAdapter(CloudNetworkVzwActivity activity, Context context, RadioGroupItem item)
   {
      super();

      this.activity = activity;

      labels = item.options;
      // A value already stored in the cloud selections under item.prefKey wins over the item's
      // default checkedIndex.
      Integer savedIndex = (Integer) activity.cloudHelper.getSelection(item.prefKey);
      if (savedIndex != null)
         selectedIndex = savedIndex;
      else
         selectedIndex = item.checkedIndex;
      activity.radioAdapters.add(Pair.create(item.prefKey, (Object) this));
   }

   @Override
   public int getCount()
   {
      return labels.size();
   }

   @Override
   public Object getItem(int position)
   {
      // Returns null for every position; row labels reach the list only through getView.
      return null;
   }

   @Override
   public long getItemId(int position)
   {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      View view;
      RadioButton radio;
      // On first inflate the RadioButton is cached in the row's tag, so recycled rows skip
      // findViewById.
      if (convertView == null)
      {
         view = activity.getLayoutInflater().inflate(R.layout.suw_radio_button, parent, false);
         radio = (RadioButton) view.findViewById(R.id.select);
         view.setTag(radio);
      }
      else
      {
         view = convertView;
         radio = (RadioButton) view.getTag();
      }
      radio.setText((CharSequence) labels.get(position));
      // Only the row whose position equals selectedIndex is checked; an index outside the list
      // leaves every row unchecked.
      radio.setChecked(position == selectedIndex);

      return view;
   }

   public void setSelectedIndex(int selectedIndex)
   {
      this.selectedIndex = selectedIndex;
      // Makes the list rebind its visible rows, which moves the check mark to the new index.
      notifyDataSetChanged();
   }

   public int getSelectedIndex()
   {
      return selectedIndex;
   }

}
