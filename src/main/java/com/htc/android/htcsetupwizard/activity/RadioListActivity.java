/*
 * Abstract base for setup screens built around a list of radio rows. Subclasses set a title, a
 * subtitle, up to four button texts, a default checked index, icon and divider flags, and an
 * optional description or custom view. These values are kept in fields so rebuildLayout can
 * reapply them each time the layout is inflated again, on reloadViews or on a screen-size or
 * orientation change. Setters that affect rows call notifyDataSetChanged when an adapter exists.
 * The adapter is created once and reused across rebuilds.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;
import com.htc.lib.ui.ConfigurationHelper;

public abstract class RadioListActivity extends BaseSetupActivity
{
    /**
     * Container in the current layout that holds the custom view; it is replaced on each rebuild.
     */
    private LinearLayout contentLayout;
    private TextView descView;
    /**
     * Kept across rebuilds and re-added to each new content layout.
     */
    private View customView;
    /**
     * -1 means no default is chosen. setCheckedItem only ever sets 0 or 1.
     */
    int mDefaultIndex = -1;
    boolean mShowIcon = true;
    boolean mShowDivider = true;
    CharSequence mTitle;
    CharSequence mSubtitle;
    CharSequence mButton1Text;
    CharSequence mButton2Text;
    CharSequence mButton3Text;
    CharSequence mButton4Text;
    /**
     * descResId and descText are exclusive, since each setter clears the other; rebuildLayout
     * checks for a non-zero resource id first.
     */
    private int descResId = 0;
    private CharSequence descText;
    BaseAdapter mAdapter;
    AdapterView.OnItemClickListener mOnItemClickListener;
    private ListView listView;
   
    @Override
    public void reloadViews()
    {
        rebuildLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        ConfigurationHelper.applyConfiguration(this);
        // Only a change in width, height or orientation rebuilds the views; for example, a change
        // to another field such as locale keeps them.
        if (hasScreenChanged(newConfig, this.lastConfiguration)) {
            rebuildLayout();
        }
	// Stores a copy instead of newConfig itself, so later changes to that object do not alter the
	// snapshot.
	this.lastConfiguration = new Configuration(newConfig);
    }

    protected boolean hasScreenChanged(Configuration newConfig, Configuration oldConfig)
    {
        // oldConfig is dereferenced, so lastConfiguration must already be set when the first
        // configuration change arrives.
        return (newConfig.screenWidthDp != oldConfig.screenWidthDp) || (newConfig.screenHeightDp != oldConfig.screenHeightDp) || (newConfig.orientation != oldConfig.orientation);
    }

    private void rebuildLayout()
    {
        setContentLayout(R.layout.specific_radio_list_activity);
        // This runs after the new layout is set but before contentLayout is reassigned, so the
        // custom view is removed from the old container and can be added to the new one.
        if ((this.contentLayout != null) && (this.customView != null)) {
            this.contentLayout.removeView(this.customView);
        }
        this.contentLayout = ((LinearLayout)findViewById(R.id.content_layout));

        this.descView = ((TextView)findViewById(R.id.desc));
        if (this.descResId != 0) {
            setDescriptionResId(this.descResId);
        }
        else if (this.descText != null) {
            setDescription(this.descText);
        }

        if (this.customView != null) {
            setCustomView(this.customView);
        }
        setupListView();
    }

    private void setupListView() {
        this.listView = ((ListView)findViewById(android.R.id.list));
        this.listView.setFocusable(true);
        // The adapter is created only the first time and then attached to each newly found
        // ListView, so its state carries over across rebuilds.
        if (mAdapter == null) {
            this.mAdapter = new SlotRadioAdapter(this, this);
        }

        this.listView.setAdapter(mAdapter);

        // An empty footer view with GONE visibility is appended after the adapter rows.
        View footer = new View(this);
        footer.setVisibility(View.GONE);
        this.listView.addFooterView(footer);
        this.listView.setOnItemClickListener(new ForwardingItemClickListener(this));
    }

    protected void setCheckedItem(int index)
    {
        // Only 0 and 1 are accepted; any other index leaves mDefaultIndex unchanged and does not
        // refresh the list.
        switch (index) {
        case 0:
            mDefaultIndex = 0;
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            return;
        case 1:
            mDefaultIndex = 1;
            if (mAdapter == null) return;

            mAdapter.notifyDataSetChanged();
            return;
        }
    }

    protected void setShowItemIcons(boolean show)
    {
        mShowIcon = show;
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    protected void setShowItemDividers(boolean show)
    {
        mShowDivider = show;
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Index map: 0 is the title, 1 the subtitle, and 2 to 5 the first to fourth button; any other
     * index is ignored. Each change refreshes the adapter when one exists.
     */
    private void setTextAt(int idx, CharSequence text)
    {
        switch (idx) {
        case 0:
            this.mTitle = text;
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            break;
        case 2:
            this.mButton1Text = text;
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            break;
        case 3:
            this.mButton2Text = text;
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            break;
        case 4:
            this.mButton3Text = text;
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            break;
        case 5:
            this.mButton4Text = text;
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            break;
        case 1:
            this.mSubtitle = text;
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            break;
        }
    }

    protected void setTitleResId(int resId)
    {
        // A resource id of 0 clears the text by storing null.
        setTextAt(0, resId == 0 ? null : getString(resId));
    }

    protected void setSubtitleResId(int resId)
    {
        setTextAt(1, resId == 0 ? null : getString(resId));
    }

    protected void setTitleText(CharSequence text)
    {
        setTextAt(0, text);
    }

    protected void setSubtitleText(CharSequence text)
    {
        setTextAt(1, text);
    }

    protected void setFirstButtonResId(int resId)
    {
        setTextAt(2, resId == 0 ? null : getString(resId));
    }

    protected void setSecondButtonResId(int resId)
    {
        setTextAt(3, resId == 0 ? null : getString(resId));
    }

    protected void setFirstButtonText(CharSequence text)
    {
        setTextAt(2, text);
    }

    protected void setSecondButtonText(CharSequence text)
    {
        setTextAt(3, text);
    }

    protected void setThirdButtonText(CharSequence text)
    {
        setTextAt(4, text);
    }

    protected void setFourthButtonText(CharSequence text)
    {
        setTextAt(5, text);
    }

    protected void setDescriptionResId(int resId)
    {
        this.descText = null;
        this.descResId = resId;
        // Before the layout exists, descView is null and only the stored value is kept for
        // rebuildLayout to apply; a zero id hides the view.
        if (this.descView != null) {
            this.descView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
            if (resId != 0) this.descView.setText(resId);
        }
    }

    protected void setDescription(CharSequence desc)
    {
        this.descResId = 0;
        this.descText = desc;
        if (this.descView != null) {
            // A null description hides the view, and setText(null) still runs.
            this.descView.setVisibility(desc == null ? View.GONE : View.VISIBLE);
            this.descView.setText(desc);
        }
    }

    protected void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        this.mOnItemClickListener = listener;
    }

    protected abstract boolean isReadyToShow();

    protected void setCustomView(View view) {
        // The previous custom view is detached from its parent first, so after a swap only the new
        // view remains in the layout.
        if ((this.customView != null) && (this.customView.getParent() != null)) {
            ((ViewGroup)this.customView.getParent()).removeView(this.customView);
        }
        this.customView = view;
        // With no layout yet, the view is only stored, and rebuildLayout adds it later.
        if (this.contentLayout != null)
            this.contentLayout.addView(view);
    }
}
