/*
 * Re-checks for hidden content each time the scroll view settles, without the extra offset, so
 * that reaching the bottom reports done.
 */
package com.htc.android.htcsetupwizard;

import com.htc.android.htcsetupwizard.activity.OnScrollSettledListener;

class MoreScrollStopListener implements OnScrollSettledListener
{
    final MoreScrollHelper helper;

    MoreScrollStopListener(MoreScrollHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public void onScrollSettled()
    {
        helper.updateMoreScroll(false);
    }
}
