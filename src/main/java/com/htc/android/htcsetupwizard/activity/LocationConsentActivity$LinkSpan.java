package com.htc.android.htcsetupwizard.activity;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

class LocationConsentActivity$LinkSpan extends URLSpan
{

    final LocationConsentActivity activity;

    public LocationConsentActivity$LinkSpan(LocationConsentActivity locationconsentactivity, String s)
    {
        super(s);
        activity = locationconsentactivity;
    }

    public void updateDrawState(TextPaint textpaint)
    {
        super.updateDrawState(textpaint);
        textpaint.setUnderlineText(false);
    }

    public void onClick(View view)
    {
        if(view.getContext() != null)
        {
            String s = getURL();
            if("location_details".equals(s))
                activity.showDialog(102);
        }
        view.cancelPendingInputEvents();
    }
}
