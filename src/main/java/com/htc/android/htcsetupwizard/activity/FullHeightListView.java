/*
 * List view that measures with a very large AT_MOST height in place of its parent's spec, so its
 * height is set by its rows rather than by the space the parent offers.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.widget.ListView;

class FullHeightListView extends ListView {

    final CloudNetworkVzwActivity activity;

    FullHeightListView(CloudNetworkVzwActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        heightSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
