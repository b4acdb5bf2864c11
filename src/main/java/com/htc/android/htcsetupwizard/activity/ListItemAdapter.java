/*
 * Backs the rows of three dialogs from one list of ListItemData. SIM slot and operator choices
 * show a radio button, and the connection test shows a status button drawn by the activity. Rows
 * are recycled through a view holder kept in the view's tag. The selection is a single index kept
 * here and redrawn on change. Test results are written into the data list by connection kind. Once
 * the first two rows are each SUCCESS or FAIL, the test dialog's neutral button reads done.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.htc.android.htcsetupwizard.R;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.util.ArrayList;

class ListItemAdapter extends BaseAdapter {
	final ConnectionTestActivity activity;
	private Context context;
	private DialogId dialogId;
	private ArrayList items;
	/**
	 * A value of -1 means nothing is selected, so no radio is checked.
	 */
	private int selectedPosition = -1;

	ListItemAdapter(ConnectionTestActivity activity, Context context,
			DialogId dialogId, ArrayList items) {
		this.activity = activity;
		this.context = context;
		this.dialogId = dialogId;
		this.items = items;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return getItemData(position);
	}

	public ListItemData getItemData(int position) {
		return (ListItemData) this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemViewHolder holder = null;
		// A recycled row already carries its holder. A new row is inflated for this dialog, and
		// its views are looked up only once.
		if (convertView != null) {
			holder = (ListItemViewHolder) convertView.getTag();
		} else {
			convertView = ConnectionTestActivity.createListItem(this.context,
					this.dialogId);
			holder = new ListItemViewHolder(this);
			holder.title = ((HtcListItem2LineText) convertView
					.findViewById(R.id.title));
			if (DialogId.SELECT_SLOT == this.dialogId) {
				holder.radio = ((HtcRadioButton) convertView
						.findViewById(R.id.radio));
			} else if (DialogId.SELECT_MVNO == this.dialogId) {
				holder.radio = ((HtcRadioButton) convertView
						.findViewById(R.id.radio));
				// Operator rows show only the title line.
				holder.title.setSecondaryTextVisibility(View.GONE);
			} else {
				// Test rows find their status button under the radio view ID.
				holder.button = ((HtcImageButton) convertView
						.findViewById(R.id.radio));
				holder.title.setSecondaryTextSingleLine(false);
			}
			((HtcListItem) convertView).setLastComponentAlign(true);
			convertView.setTag(holder);
		}
		holder.title
				.setPrimaryText(((ListItemData) this.items.get(position)).title);
		holder.title
				.setSecondaryText(((ListItemData) this.items.get(position)).summary);

		// Both radio dialogs check only the row at the selected index. Test rows hand their status
		// to the activity to draw instead.
		if ((DialogId.SELECT_SLOT == this.dialogId) && (holder.radio != null))
			holder.radio.setChecked(this.selectedPosition == position);
		else if ((DialogId.SELECT_MVNO == this.dialogId)
				&& (holder.radio != null))
			holder.radio.setChecked(this.selectedPosition == position);
		else if (holder.button != null) {
			this.activity.updateStatus(
					((ListItemData) this.items.get(position)).status,
					holder.title, holder.button);
		}

		return convertView;
	}

	public void setItemStatus(ConnectionKind item, ConnectionTestResult status) {
		Log.i("OOBE_ConnectionTestActivity",
				"setItemStatus item = " + item + ", status = " + status);

		// The kind's ordinal is the row index, so NETWORK updates row 0 and DATA updates row 1.
		// The list must hold those rows in that order.
		int position = item.ordinal();

		((ListItemData) this.items.get(position)).status = status;
		notifyDataSetChanged();

		// Finished only when rows 0 and 1 both hold SUCCESS or FAIL. For example, NETWORK FAIL
		// with DATA still NONE leaves it false.
		boolean finished = ((ConnectionTestResult.SUCCESS == ((ListItemData) this.items
				.get(0)).status) || (ConnectionTestResult.FAIL == ((ListItemData) this.items
				.get(0)).status))
				&& ((ConnectionTestResult.SUCCESS == ((ListItemData) this.items
						.get(1)).status) || (ConnectionTestResult.FAIL == ((ListItemData) this.items
						.get(1)).status));

		// Without an open test dialog, the result is only stored and redrawn.
		if ((this.activity.connectionDialog != null) && (finished)) {
			Button button = this.activity.connectionDialog
					.getButton(DialogInterface.BUTTON_NEUTRAL);
			if (button != null)
				button.setText(R.string.done);
			else
				Log.w("OOBE_ConnectionTestActivity", "no button");
		}
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return this.selectedPosition;
	}
}
