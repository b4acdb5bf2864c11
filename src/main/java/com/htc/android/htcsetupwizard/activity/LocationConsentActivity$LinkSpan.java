package com.htc.android.htcsetupwizard.activity;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

class LocationConsentActivity$LinkSpan extends URLSpan
{

    final LocationConsentActivity activity;

    public LocationConsentActivity$LinkSpan(LocationConsentActivity activity, String url)
    {
        super(url);
        this.activity = activity;
    }

    public void updateDrawState(TextPaint drawState)
    {
        super.updateDrawState(drawState);
        drawState.setUnderlineText(false);
    }

    public void onClick(View view)
    {
        if(view.getContext() != null)
        {
            String url = getURL();
            if("location_details".equals(url))
                activity.showDialog(102);
        }
        view.cancelPendingInputEvents();
    }
}
