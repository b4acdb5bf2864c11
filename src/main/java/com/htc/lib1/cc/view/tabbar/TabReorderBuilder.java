/*
 * Builds each row of a tab reorder list entirely in code, reading the title, count, visibility and
 * removability for a position from a TabReorderFragment.TabReorderAdapter. getView places a
 * checkbox on the left, the title, an optional count label and a rearrange icon on the right
 * inside a RelativeLayout, which is wrapped in an HtcListItem. Toggling the checkbox reports back
 * to the adapter, and a layout listener toggles the row divider against the adapter's threshold.
 * setItemTextAppearance changes the title style only for rows built after the call.
 */
package com.htc.lib1.cc.view.tabbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem;

public class TabReorderBuilder {
    private Context mContext;
    TabReorderFragment.TabReorderAdapter mAdapter;
    /**
     * Default title style, used until setItemTextAppearance replaces it.
     */
    private int mItemTextAppearance = R.style.list_primary_m;

    public TabReorderBuilder(Context paramContext, TabReorderFragment.TabReorderAdapter paramTabReorderAdapter) {
        mContext = paramContext;
        mAdapter = paramTabReorderAdapter;
    }

    /**
     * A new view tree is built on every call; the view argument is not read.
     */
    public View getView(int position, View view, ViewGroup paramViewGroup) {
        // Final copy so the checkbox listener keeps the position this row was built for.
        final int current = position;
        CharSequence title = mAdapter.getPageTitle(position);
        int padding = TabBarUtils.dimen.m2(mContext);

        int count = mAdapter.getPageCount(position);
        TextView countText = null;
        // A count of zero or less creates no label, so the title stretches up to the rearrange
        // icon.
        boolean showCount = count > 0;
        if (showCount) {
            LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // Anchors the label to the rearrange icon's id, which RelativeLayout resolves among
            // its siblings at layout time.
            textParams.addRule(RelativeLayout.LEFT_OF, android.R.id.edit);

            countText = new TextView(mContext);
            countText.setId(android.R.id.message);
            // A count of 42 shows "(42)", while 150 shows "(99+)".
            if (count < 100) {
                countText.setText("(" + count + ")");
            } else {
                countText.setText("(99+)");
            }
            countText.setTextAppearance(mContext, R.style.notification_info_m);
            countText.setTextColor(TabBarUtils.color.category(mContext));
            countText.setGravity(Gravity.CENTER_VERTICAL);
            countText.setLayoutParams(textParams);
            countText.setPadding(0, 0, padding, 0);
        }

        LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.checkbox);
        // Both branches give LEFT_OF; only the anchor changes, to the count label when it exists,
        // otherwise to the rearrange icon.
        titleParams.addRule(showCount ? RelativeLayout.LEFT_OF : RelativeLayout.LEFT_OF, showCount ? android.R.id.message : android.R.id.edit);

        TextView titleView = new TextView(mContext);
        titleView.setText(title);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        titleView.setTextAppearance(mContext, mItemTextAppearance);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setLayoutParams(titleParams);
        titleView.setPadding(padding, 0, padding, 0);

        android.widget.RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);

        HtcCheckBox checkBox = new HtcCheckBox(mContext);
        checkBox.setId(android.R.id.checkbox);
        checkBox.setLayoutParams(checkBoxParams);
        // The checked state is set before the listener is attached, so the initial value does not
        // call back into the adapter.
        checkBox.setChecked(mAdapter.isVisible(position));
        // Pages the adapter reports as not removable get a disabled checkbox, so their visibility
        // cannot be toggled here.
        checkBox.setEnabled(mAdapter.isRemoveable(position));
        checkBox.setFocusable(false);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking adds the captured page to the adapter's visible pages, and unchecking
                // removes it.
                if (isChecked) {
                    mAdapter.addVisibilePage(current);
                } else {
                    mAdapter.removeVisibilePage(current);
                }
            }
        });

        android.widget.RelativeLayout.LayoutParams reorderParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        reorderParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        reorderParams.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView reorder = new ImageView(mContext);
        reorder.setId(android.R.id.edit);
        reorder.setLayoutParams(reorderParams);
        reorder.setImageResource(R.drawable.common_rearrange_rest);

        RelativeLayout viewLayout = new RelativeLayout(mContext);
        viewLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The rule anchors (checkbox, message, edit) must be children of this same layout, which
        // is why the count label is added only when it was created.
        viewLayout.addView(checkBox);
        viewLayout.addView(titleView);
        if (showCount) {
            viewLayout.addView(countText);
        }
        viewLayout.addView(reorder);

        HtcListItem item = new HtcListItem(mContext);
        item.addView(viewLayout);
        // The title doubles as the content description for the whole row.
        item.setContentDescription(title);
        // After each layout, the divider is toggled by whether the new bottom edge is below the
        // adapter's threshold: bottom 80 against a threshold of 100 passes true.
        item.addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ((HtcListItem) v).toggleDividerVisibility(bottom < mAdapter.getDividerVisibilityThreshold());
            }
        });
        return item;
    }

    /**
     * Set text appearance resource of reorder item.
     * 
     * @param resid the text appearance style resource id
     */
    public void setItemTextAppearance(int resid) {
        // Rows already built keep their old style; only later getView calls use the new one.
        mItemTextAppearance = resid;
    }
}
