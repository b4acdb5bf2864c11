/*
 * Row showing a single image from R.layout.main_image_preference; the image resource id is chosen
 * through setImageResId and applied on bind.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.htc.android.htcsetupwizard.R;

public class ImagePreference extends Preference {
    /**
     * -1 leaves the image defined in the layout.
     */
    private int imageResId = -1;

    public ImagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.main_image_preference);
    }

    public ImagePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagePreference(Context context) {
        this(context, null);
    }
    
    protected void onBindView(View view) {
    	ImageView imageView = (ImageView) view.findViewById(R.id.img);
    	if(imageResId != -1) {
    		imageView.setImageResource(imageResId);
    	}
    	super.onBindView(view);
    }
    
    public void setImageResId(int imageResId) {
    	// The new image is not shown until the row is next bound, because no refresh is requested
    	// here.
    	this.imageResId = imageResId;
    }
}
