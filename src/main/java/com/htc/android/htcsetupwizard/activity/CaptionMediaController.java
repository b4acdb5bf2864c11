/*
 * Copies a checkbox preference's new value into the activity's usageDataChecked field.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.MediaController;

class CaptionMediaController extends MediaController {

    final PlayVideoActivity activity;
    boolean transitioning = false;
    private Handler handler = new Handler();
    private Activity hostActivity;
    
    public CaptionMediaController(PlayVideoActivity activity, Activity hostActivityArg) {
        super(hostActivityArg);
        this.activity = activity;
        hostActivity = hostActivityArg;
    }

    public void show() {
        if (!transitioning) {
            super.show();
            transitioning = true;
            handler.postDelayed(new TransitionResetRunnable(this), 150L);
        }
    }

    public void hide() {
        if (!transitioning) {
            super.hide();
            transitioning = true;
            handler.postDelayed(new FlagResetTask(this), 150L);
        }
        com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(this.activity.getWindow());
    }

    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // On key down, back goes to the host activity and is consumed, so the controller
                // does not handle it.
                case KeyEvent.KEYCODE_BACK:
                    hostActivity.onBackPressed();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
