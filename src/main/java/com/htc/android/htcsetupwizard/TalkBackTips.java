/*
 * Builds a full-screen overlay of TalkBack tips from the specific_talkback_tips layout and adds or
 * removes it through the WindowManager. The constructor positions the tips image by orientation: a
 * left margin in portrait, and in landscape a top margin plus a BackgroundScaler that rescales the
 * image to its laid-out width. It then asks Util to hide the system UI when the view draws. show
 * and dismiss share the isShowing flag, so the view is added at most once and removed only while
 * it is added.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TalkBackTips {
    Context context;
    private View tipsView;
    private boolean isShowing = false;

    public TalkBackTips(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because show later attaches the view as its own window.
        tipsView = inflater.inflate(R.layout.specific_talkback_tips, null);
        int orientation = this.context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ImageView tipsImage = (ImageView)tipsView.findViewById(R.id.image);
            if (tipsImage != null) {
                WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                // The left margin is 28.98% of the display width, so a 1080-pixel-wide display
                // gives round(312.98) = 313.
                int leftMargin = Math.round(metrics.widthPixels*0.2898f);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                llp.setMargins(leftMargin, 0, 0, 0);
                tipsImage.setLayoutParams(llp);
            }
        } else {
            Log.i("TalkBackTips", "landscape");
            ImageView tipsImage = (ImageView)tipsView.findViewById(R.id.image);
            if (tipsImage != null) {
                WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                // The top margin is 13.2% of the display height, so a 1080-pixel height gives
                // round(142.56) = 143.
                int topMargin = Math.round(metrics.heightPixels*0.132f);
                // Unlike the portrait branch, this reuses the image's existing layout params,
                // which must be LinearLayout params or the cast throws.
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)tipsImage.getLayoutParams();
                llp.setMargins(0, topMargin, 0, 0);
                tipsImage.setLayoutParams(llp);
                tipsImage.getViewTreeObserver().addOnGlobalLayoutListener(new BackgroundScaler(this, tipsImage));                
            }
        }

        Util.hideSystemUiOnDraw(tipsView);
    }
    
    public void show() {
        Log.i("TalkBackTips", "show");
        if (isShowing) return;
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        
        // TYPE_SYSTEM_ALERT places the overlay above application windows, and FLAG_DIM_BEHIND with
        // a dimAmount of 0.9 darkens nearly everything underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, 
                LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | 
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT);
        lp.dimAmount = 0.9f;
        lp.setTitle("TalkBackTips");

        wm.addView(tipsView, lp);
        isShowing = true;
    }
    
    public void dismiss() {
        Log.i("TalkBackTips", "dismiss");
        if (isShowing) {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            // Removed synchronously, so the window is gone by the time the flag is reset.
            wm.removeViewImmediate(tipsView);
            isShowing = false;
        }
    }
}
