/*
 * Row with a title, a summary and a separate hyperlink text, inflated from
 * R.layout.specific_desc_hyperlink_preference. Views are looked up on each bind, and the title and
 * summary are made visible when their text is set. The hyperlink is filled and made tappable only
 * when a title is present. The link text comes from a string resource id given through
 * setHyperlinkText.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;

public class HtcDescHyperlinkPreference extends Preference {
	private TextView titleView;
    private TextView summaryView;
    private TextView hyperlinkView;
    private int titleColor = 0;
    /**
     * String resource id shown in the hyperlink view; setHyperlinkText must be called with a valid
     * id before any bind in which the title is set.
     */
    private int hyperlinkText;

    public HtcDescHyperlinkPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.specific_desc_hyperlink_preference);
    }

    public HtcDescHyperlinkPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcDescHyperlinkPreference(Context context) {
        this(context, null);
    }
    
    protected void onBindView(View view) {
    	titleView = (TextView) view.findViewById(android.R.id.title);
    	summaryView = (TextView) view.findViewById(android.R.id.summary);
    	hyperlinkView = (TextView) view.findViewById(R.id.hyperlink);
    	
    	// A title also reveals the summary and the hyperlink; with no title, the hyperlink view
    	// keeps its layout visibility.
    	if(getTitle() != null) {
    		titleView.setVisibility(View.VISIBLE);
    		summaryView.setVisibility(View.VISIBLE);
    		setupHyperlink(hyperlinkView);
    	}
    	if(getSummary() != null) {
    		summaryView.setVisibility(View.VISIBLE);
    	}
    	if(titleView != null && titleColor != 0) {
    		titleView.setTextColor(titleColor);
    	}

    	// The superclass bind runs last, after the visibility changes.
    	super.onBindView(view);
    }
    
	public void setHyperlinkText(int hyperlinkText) {
		// Takes effect on the next bind; nothing is refreshed here.
		this.hyperlinkText = hyperlinkText;
	}

	private void setupHyperlink(TextView link){
		link.setText(hyperlinkText);
		// A transparent highlight means tapping the link shows no colored selection box.
		link.setHighlightColor(Color.TRANSPARENT);
		link.setVisibility(View.VISIBLE);
		link.setMovementMethod(LinkMovementMethod.getInstance());
		Util.hideSystemUiOnDraw(link);
	}
}
