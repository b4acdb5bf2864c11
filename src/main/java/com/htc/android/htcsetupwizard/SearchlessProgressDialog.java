/*
 * Progress dialog that returns false from onSearchRequested, so the search key does not open
 * search while it is shown.
 */
package com.htc.android.htcsetupwizard;

import android.app.ProgressDialog;
import android.content.Context;

public class SearchlessProgressDialog extends ProgressDialog
{
  public SearchlessProgressDialog(Context context)
  {
    super(context);
  }

  public boolean onSearchRequested()
  {
    return false;
  }
}
