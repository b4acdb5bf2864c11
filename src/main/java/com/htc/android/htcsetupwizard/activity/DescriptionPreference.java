/*
 * Preference row showing static text with an optional image and optional top and bottom dividers.
 * Callers in the same package set the image and the dividers before the row is bound. onBindView
 * then makes the matching views visible and passes the view to the base Preference to bind the
 * title and summary.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;

public class DescriptionPreference extends Preference {
	private static final String TAG = "OOBE_DescriptionPreference";

	/**
	 * -1 means no image, and the image view keeps whatever the layout gives it.
	 */
	private int m_Image = -1;
	private boolean m_DivideTop = false;
	private boolean m_DividButtom = false;

	public DescriptionPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setLayoutResource(R.layout.description_preference);
	}

	public DescriptionPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DescriptionPreference(Context context) {
		this(context, null);
	}

	void setImage(int image)
	{
		m_Image = image;
	}

	void setDivide(boolean top, boolean buttom)
	{
		m_DivideTop = top;
		m_DividButtom = buttom;
	}

	@Override
    protected void onBindView(View view) {

		ImageView imageView = (ImageView) view.findViewById(R.id.image_1);
		ImageView divide_top = (ImageView) view.findViewById(R.id.divide_top);
		ImageView divide_buttom = (ImageView) view.findViewById(R.id.divide_buttom);

		TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
		TextView tvSummary = (TextView) view.findViewById(android.R.id.summary);
		RelativeLayout rLlayout = (RelativeLayout) view.findViewById(R.id.layout);

		Log.d(TAG, "DescriptionPreference(), title = " + getTitle() + ", summary = " + getSummary());
		// Visibility is only ever raised to VISIBLE here, so parts that were not requested keep
		// the visibility the layout gives them. A non-null title also reveals the summary view.
		if(getTitle() != null) {
			rLlayout.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
			tvSummary.setVisibility(View.VISIBLE);
		}

		if(getSummary() != null) {
			rLlayout.setVisibility(View.VISIBLE);
			tvSummary.setVisibility(View.VISIBLE);
		}

		// Image and divider settings are read only at bind time, so calls to setImage or setDivide
		// made after binding show only once the row is bound again.
		if (m_Image != -1) {
			imageView.setImageResource(m_Image);
		}

		if (m_DivideTop) {
			divide_top.setVisibility(View.VISIBLE);
		}

		if (m_DividButtom) {
			divide_buttom.setVisibility(View.VISIBLE);
		}

		super.onBindView(view);
    }
}
