/*
 * Check box row that restyles its bound title and summary, pads the row with the content margins,
 * and hides the summary when it has no text. A summary set as Spannable text also makes the
 * summary view handle link taps. Each setSummary call and each bind re-runs the same visibility
 * update, so the last of them decides the state.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;

public class HtcDescCheckBoxPreference extends CheckBoxPreference {

	/**
	 * Refers to the summary view from the most recent bind; it is null until the first bind.
	 */
	private TextView summaryView;
	private boolean summaryIsSpannable = false;
	private Context context;
	/**
	 * Shared by all instances and read from resources only while leftMargin is still 0, so
	 * normally just once per process.
	 */
	private static int leftMargin = 0, rightMargin = 0;
	

    public HtcDescCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public HtcDescCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HtcDescCheckBoxPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if(leftMargin == 0)
        {
        	leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.content_margin_left);
        	rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.content_margin_right);
        }
        view.setPadding(leftMargin, 0, rightMargin, 0);

        TextView textView = (TextView) view.findViewById(android.R.id.title);
        if(textView != null) {
        	textView.setTextAppearance(R.style.textAppearance_primary);
        	// Lets long titles wrap instead of being cut to one line.
        	textView.setSingleLine(false);
        }

        summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            summaryView.setTextAppearance(R.style.textAppearance_secondary);
        	updateSummaryView();
        }

    }

    private void updateSummaryView() {
        if(summaryView != null) {
        	// Decided from the text currently in the bound view; an empty summary is hidden with
        	// GONE so it takes no space.
        	if(summaryView.length() > 0) {
    			summaryView.setVisibility(View.VISIBLE);
	    	    if(summaryIsSpannable) {
	    	        summaryView.setMovementMethod(LinkMovementMethod.getInstance());
	    	        // Not focusable, so link handling in the summary does not take focus from the
	    	        // row itself.
	    	        summaryView.setFocusable(false);
	    	    }
        	} else {
        		summaryView.setVisibility(View.GONE);
        	}
    	}    	
    }

    @Override
    public void setSummary(CharSequence summary) {
    	super.setSummary(summary);
    	// Records whether the new summary carries spans, for example links built into a
    	// SpannableString; a plain String gives false.
    	summaryIsSpannable = summary instanceof Spannable;
    	updateSummaryView();
    }

    @Override
    public void setSummary(int resId) {
    	super.setSummary(resId);
    	updateSummaryView();
    }
}
