/*
 * Description row inflated from R.layout.specific_description_preference, with an image, title and
 * summary inside a container layout. On each bind, a title or a summary makes the container and
 * the matching views visible. An image id other than -1 is applied, and a non-zero title color
 * overrides the title text color. The title view is kept from the last bind so setTitleColor can
 * update it without a rebind.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;

public class HtcDescPreference extends Preference {
	private TextView titleView;
    /**
     * -1 means no image is set, so the layout's own image stays.
     */
    private int imageResId = -1;
    /**
     * 0 keeps the theme's title color.
     */
    private int titleColor = 0;

    public HtcDescPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.specific_description_preference);
    }

    public HtcDescPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcDescPreference(Context context) {
        this(context, null);
    }
    
    protected void onBindView(View view) {
    	ImageView imageView = (ImageView) view.findViewById(R.id.image_1);
    	titleView = (TextView) view.findViewById(android.R.id.title);
    	TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
    	RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
    	
    	if(getTitle() != null) {
    		layout.setVisibility(View.VISIBLE);
    		titleView.setVisibility(View.VISIBLE);
    		summaryView.setVisibility(View.VISIBLE);
    	}
    	if(getSummary() != null) {
    		layout.setVisibility(View.VISIBLE);
    		summaryView.setVisibility(View.VISIBLE);
    	}
    	if(imageResId != -1) {
    		imageView.setImageResource(imageResId);
    	}
    	if(titleView != null && titleColor != 0) {
    		titleView.setTextColor(titleColor);
    	}

    	super.onBindView(view);
    }
    
    public void setTitleColor(int titleColor) {
    	this.titleColor = titleColor;
    	// Before the first bind the color is only stored, and onBindView applies it.
    	if(titleView != null)
    	{
    		titleView.setTextColor(this.titleColor);
    	}
	}
}
