/*
 * List adapter for a two-row SIM slot picker whose content comes entirely from fields on
 * RadioListActivity rather than from data items. getView binds row 0 to the first title, text and
 * flag set and row 1 to the second, using cached SlotViewHolder objects. The chosen row lives in
 * activity.mDefaultIndex: onItemClick writes it and notifyDataSetChanged redraws both radio
 * buttons from it. mShowIcon and mShowDivider decide whether rows 0 and 1 can be clicked and how
 * they are styled.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;

class SlotRadioAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater = null;
    final RadioListActivity activity;

    SlotRadioAdapter(final RadioListActivity activity, final Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // Always two rows, one per slot.
        return 2;
    }

    public Object getItem(final int position) {
        // Rows carry no item object; callers must read the activity fields instead.
        return null;
    }

    public long getItemId(final int i) {
        // The row id is its position.
        return i;
    }

    public View getView(final int position, final View convertView, final ViewGroup viewGroup) {
        final SlotViewHolder viewHolder;
        
        // create view
        View v = convertView;
        // New rows are inflated once and their child views are cached in the tag; recycled rows
        // reuse that holder instead of looking the views up again.
        if (v == null) {
            // Inflated without a parent, so the list sizes the row.
            v = this.inflater.inflate(R.layout.specific_radio_listitem, null);
            TextView titleView = (TextView) v.findViewById(R.id.title);
            TextView summaryView = (TextView) v.findViewById(R.id.summary);
            TextView networkmode = (TextView) v.findViewById(R.id.networkmode);
            ImageView imageView = (ImageView) v.findViewById(R.id.slot_icon);
            RadioButton radioButton = (RadioButton) v.findViewById(R.id.radio);
            viewHolder = new SlotViewHolder(this, v, titleView, summaryView, networkmode, imageView, radioButton);
            v.setTag(viewHolder);
        } else {
            viewHolder = (SlotViewHolder) v.getTag();
        }
        
        // set data
        if (position == 0) {
            // Binding is skipped if the view, title or radio is missing; summary, networkMode and
            // slotIcon are not checked.
            if (viewHolder.view != null && viewHolder.title != null && viewHolder.radio != null) {
                // For row 0, mShowIcon decides whether the row is enabled, including the styling
                // of its children.
                boolean isItemEnabled = activity.mShowIcon;
                viewHolder.setItemsEnabled(isItemEnabled);
                viewHolder.title.setText(activity.mTitle);
                viewHolder.summary.setText(activity.mButton1Text);
                // The radio is checked only for the row whose index equals mDefaultIndex, so at
                // most one row is checked.
                viewHolder.radio.setChecked(this.activity.mDefaultIndex == 0);
                // The slot icon and network-mode text appear only once the activity is ready.
                // Until then the icon is hidden and the network-mode visibility is left as it was.
                if (this.activity.isReadyToShow()) {
                    viewHolder.slotIcon.setImageResource(R.drawable.icon_indicator_slot1_s);
                    viewHolder.slotIcon.setVisibility(View.VISIBLE);
                    // The network mode shows only with non-empty text on an enabled row; for
                    // example, an enabled row with empty mButton3Text hides it.
                    if (!TextUtils.isEmpty(activity.mButton3Text) && isItemEnabled) {
                        viewHolder.networkMode.setVisibility(View.VISIBLE);
                        viewHolder.networkMode.setText(activity.mButton3Text);
                    }else{
                        viewHolder.networkMode.setVisibility(View.GONE);
                    }
                }else{
                    viewHolder.slotIcon.setVisibility(View.GONE);
                }
                
            }
        } else if (position == 1) {
            if (viewHolder.view != null && viewHolder.title != null && viewHolder.radio != null) {
                // For row 1, mShowDivider decides whether the row is enabled.
                boolean isItemEnabled = activity.mShowDivider;
                viewHolder.setItemsEnabled(isItemEnabled);
                viewHolder.title.setText(activity.mSubtitle);
                viewHolder.summary.setText(activity.mButton2Text);
                viewHolder.radio.setChecked(1 == this.activity.mDefaultIndex);
                if (this.activity.isReadyToShow()) {
                    viewHolder.slotIcon.setImageResource(R.drawable.icon_indicator_slot2_s);
                    viewHolder.slotIcon.setVisibility(View.VISIBLE);
                    // Same rule as row 0, using mButton4Text.
                    if (!TextUtils.isEmpty(activity.mButton4Text) && isItemEnabled) {
                        viewHolder.networkMode.setVisibility(View.VISIBLE);
                        viewHolder.networkMode.setText(activity.mButton4Text);
                    }else{
                        viewHolder.networkMode.setVisibility(View.GONE);
                    }
                }else{
                    viewHolder.slotIcon.setVisibility(View.GONE);
                }
            }
        }
        return v;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Uses the same flags as getView, so a row styled as disabled also cannot be clicked.
        if(0 == position){
            return activity.mShowIcon;
        }
        return activity.mShowDivider;
    }

    public void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        // Any position other than 0 selects row 1.
        this.activity.mDefaultIndex = ((position == 0) ? 0 : 1);
        // Redraws both rows so the old radio is unchecked and the new one checked.
        this.notifyDataSetChanged();
    }

}
