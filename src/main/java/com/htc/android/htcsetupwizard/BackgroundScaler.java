/*
 * Each time the tips image is laid out, this decodes the setup_talkback drawable and compares its
 * width with the image view's width. If they differ, it sets a uniform scale matrix so the picture
 * matches the view's width. TalkBackTips attaches it only in landscape.
 */
package com.htc.android.htcsetupwizard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

class BackgroundScaler implements ViewTreeObserver.OnGlobalLayoutListener {
    final TalkBackTips talkBackTips;
    final ImageView imageView;

    BackgroundScaler(final TalkBackTips talkBackTips, final ImageView imageView) {
        this.talkBackTips = talkBackTips;
        this.imageView = imageView;
    }

    @Override
    public void onGlobalLayout() {
        Bitmap srcBitmap = BitmapFactory.decodeResource(talkBackTips.context.getResources(), R.drawable.setup_talkback);
        int srcWidth = srcBitmap.getWidth();
        int dstWidth = imageView.getWidth();
        Log.i("TalkBackTips", "dstWidth: " + dstWidth + ", srcWidth: " + srcWidth);
        if (dstWidth != srcWidth) {
            // The division is done in float, so a 720-pixel bitmap in a 1080-pixel view gives 1.5,
            // and that factor is applied to both axes.
            float scale = ((float)dstWidth)/srcWidth;
            Log.i("TalkBackTips", "bg scale: " + scale);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            imageView.setImageMatrix(matrix);
        }
    }
}
