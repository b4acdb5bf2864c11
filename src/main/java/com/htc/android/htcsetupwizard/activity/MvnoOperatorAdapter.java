/*
 * List adapter that shows MVNO operator names as single-line radio rows, with at most one row
 * checked. Click handling calls selectOperator, which saves the chosen name to system settings and
 * moves the check mark. getView then redraws each row from selectedPosition.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.android.htcsetupwizard.R;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;

class MvnoOperatorAdapter extends BaseAdapter {

    final CustomizationPickerActivity activity;
    private String[] operators;
    private LayoutInflater inflater;
    /**
     * -1 means no row is checked. A position outside the list likewise checks none.
     */
    private int selectedPosition = -1;

    MvnoOperatorAdapter(CustomizationPickerActivity cusPickerActivity, Context context, String[] operators) {
        this.activity = cusPickerActivity;
        inflater = LayoutInflater.from(context);
        this.operators = operators;
    }

    public int getCount() {
        return operators.length;
    }

    public Object getItem(int position) {
        return operators[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated without a parent. When the list offers a convertView, that view is reused
            // so rows are recycled.
            view = inflater.inflate(R.layout.common_radio_listitem, null);
        }
        final HtcListItem item = (HtcListItem) view;
        if (item != null) {
            item.setLastComponentAlign(true);
        }
        HtcListItem2LineText itemText = (HtcListItem2LineText) view.findViewById(R.id.title);
        if (itemText != null) {
            itemText.setPrimaryText(operators[position]);
            // Hides the second text line, so each row shows only the operator name.
            itemText.setSecondaryTextVisibility(View.GONE);
        }
        HtcRadioButton radio = (HtcRadioButton) view.findViewById(R.id.radio);
        if (radio != null) {
            // Set on every bind, because a recycled row may still carry another row's check state.
            radio.setChecked((selectedPosition == position));
        }
        
        return view;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void selectOperator(int position) {
        Log.i("OOBE_CustomizationPickerActivity", "onItemClick: " + position);
        //set selectedOperator to db
        Settings.System.putString(activity.getContentResolver(), "mvno_operator", operators[position]);
        Log.d("OOBE_CustomizationPickerActivity", "Selected operator: " + operators[position]);
        setSelectedPosition(position);
    }
}
