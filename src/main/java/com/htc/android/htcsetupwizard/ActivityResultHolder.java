/*
 * Holds the arguments of one onActivityResult call so MainHandler can replay them later on message
 * 211 and then drop the holder.
 */
package com.htc.android.htcsetupwizard;

import android.content.Intent;

class ActivityResultHolder {
    public int requestCode;
    public int resultCode;
    public Intent data;
    final SuwMainActivity activity;

    public ActivityResultHolder(SuwMainActivity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
