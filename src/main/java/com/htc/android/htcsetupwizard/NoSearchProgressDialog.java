/*
 * Shows a progress dialog that refuses search requests, so search can't open over it while it
 * shows.
 */
package com.htc.android.htcsetupwizard;

import android.app.ProgressDialog;
import android.content.Context;

public class NoSearchProgressDialog extends ProgressDialog
{
    public NoSearchProgressDialog(Context context)
    {
        super(context);
    }
    
    @Override
    public boolean onSearchRequested()
    {
        return false;
    }
}
